/*
 * Shows a three-column grid of UserProfile items fetched page by page, with null spacer entries
 * every adInterval items when a native ad type is enabled. The first load starts half a second
 * after the fragment becomes visible, and later pages start one second after the endless-scroll
 * listener asks for more. Each GifSearchTask callback appends to allItems and items and then calls
 * setupAdapter, which builds a new adapter unless a scroll-triggered load is under way. The
 * message callback opens GIFsDetailsActivity and shares the list through AppConfig.gifList. A
 * submitted search opens SearchGIFActivity with the query in AppConfig.gifSearchQuery.
 */
package com.dravinor.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.adapter.WallpaperAdapter;
import com.dravinor.callback.IndexCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.callback.ProfileListCallback;
import com.dravinor.fathandroid.GIFsDetailsActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.SearchGIFActivity;
import com.dravinor.model.UserProfile;
import com.dravinor.task.GifSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.EndlessScrollListener;
import com.dravinor.utils.WallpaperApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

/**
 * Class to show GIFs in grid
 */
public class WallpapersFragment extends Fragment {

    private WallpaperAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FloatingActionButton fab;
    /**
     * items is what the adapter shows, including null ad spacers. allItems holds only the fetched
     * or cached entries and is the list tapped positions are resolved against.
     */
    private ArrayList<UserProfile> items;
    private ArrayList<UserProfile> allItems;
    private CacheManager cache;
    private WallpaperApi loader;
    private SearchView searchView;
    private TextView emptyView;
    /**
     * Stays 0 unless nativeAdEnabled or facebookNativeAdEnabled is set. It is only used as a
     * divisor under the same condition.
     */
    private int adInterval = 0;
    /**
     * loading blocks repeated starts from setUserVisibleHint until setupAdapter clears it. page is
     * the next page to request, starting at 1. noMoreData, set by an empty page or by going
     * offline, stops further scroll loads.
     */
    private Boolean loading = false;
    private int page = 1;
    private Boolean noMoreData = false;
    private Boolean refreshing = false;

    /**
     * Lets the adapter destroy the ads it created before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.destroyAds();
        }
        super.onDestroy();
    }

    /**
     * Stores the given position as the int argument pos.
     */
    static WallpapersFragment newInstance(int position) {
        WallpapersFragment f = new WallpapersFragment();
        Bundle b = new Bundle();
        b.putInt("pos", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallpaper,container,false);
        if (AppConfig.nativeAdEnabled){
            // nativeAdEnabled is checked first, so nativeAdInterval wins when both flags are set.
            adInterval = AppConfig.nativeAdInterval;
        } else if (AppConfig.facebookNativeAdEnabled){
            adInterval = AppConfig.facebookNativeAdInterval;
        }
        MessageCallback msgListener = new MessageCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessage(int index, String action) {

                // indexInList converts the tapped adapter index, which counts spacers, into a
                // position in allItems. AppConfig.gifList is refilled with allItems before the
                // activity starts, so the pos extra points into that list.
                int pos = adapter.indexInList(index, allItems);
                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", pos);

                // set huge data to global variable
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(allItems);
                startActivity(intent);
            }
        };
        cache = new CacheManager(getActivity());
        loader = new WallpaperApi(getActivity(), msgListener);
        items = new ArrayList<>();
        allItems = new ArrayList<>();
        // The colour row in the shared layout is hidden on this screen.
        RelativeLayout colorsMain = (RelativeLayout) view.findViewById(R.id.layout_colors);
        colorsMain.setVisibility(View.GONE);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_wall);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_wall);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            public int getSpanSize(int position) {
                // Regular, non-footer items take one column. Footers and item types of 1000 or
                // more span layoutManager.getSpanCount().
                if(adapter.getItemViewType(position)<1000 && !adapter.isFooter(position)) {
                    return 1;
                }
                else
                {
                    return layoutManager.getSpanCount();
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            // The page argument supplied by the scroll listener is not read here. The request
            // always uses this fragment's own page field.
            @Override
            public void onLoadMore(int page,int totalItemsCount) {
                // Each further page waits one second. refreshing makes setupAdapter refresh the
                // existing adapter instead of replacing it, until an offline load resets it.
                if (!noMoreData){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadGifs();
                        }
                    }, 1000);
                } else {
                    // With nothing left to load, only the adapter's footer spinner is hidden.
                    adapter.hideProgressBar();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: when position 7 becomes the first visible one, the scroll-to-top button
                // shows, and at 6 or below it hides again.
                if (layoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * items.size() also counts the spacer nulls, so a list holding only spacers still counts as
     * non-empty.
     */
    private void updateEmptyState() {
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other fragments inflated before the search item is added.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is stored in the static AppConfig.gifSearchQuery and SearchGIFActivity is
            // started with no extras. Returning true ends the handling.
            AppConfig.gifSearchQuery = query;
            Intent searchIntent = new Intent(getActivity(), SearchGIFActivity.class);
            WallpapersFragment.this.startActivity(searchIntent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone triggers nothing.
            return false;
        }
    };

    @Override
    public void setUserVisibleHint(boolean show) {
        // Only a visible call with an empty list and no load in progress starts a load, half a
        // second later.
        if (show && items.size() == 0 && !loading){
            loading = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGifs();
                }
            }, 500);
        }
        super.setUserVisibleHint(show);
    }

    private void loadGifs(){
        // A load that comes due after the fragment has left its activity changes nothing.
        if (getActivity() == null) return;

        if (loader.isNetworkAvailable()) {
            // The cached ids are sent along with the page, the type gif and the action
            // get_check_favorite.
            String ids = cache.getGifIds();
            GifSearchTask gifTask = new GifSearchTask(new ProfileListCallback() {

                @Override
                public void onStart() {
                    // The full-screen spinner shows only before the first page. Later pages rely
                    // on the adapter's footer.
                    if(items.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String code, String message, ArrayList<UserProfile> gifItems,int total) {

                    if (getActivity() != null){
                        if (success.equals("1")) {
                            if (!code.equals("-1")) {
                                if (gifItems.size() != 0) {
                                    allItems.addAll(gifItems);
                                    for (int i = 0; i < gifItems.size(); i++) {
                                        items.add(gifItems.get(i));
                                        if (AppConfig.nativeAdEnabled || AppConfig.facebookNativeAdEnabled) {
                                            // lastSpacer is -1 when no spacer exists yet.
                                            // items.size()-(lastSpacer+1) counts the entries since the
                                            // last spacer.
                                            int lastSpacer = items.lastIndexOf(null);
                                            // Example with adInterval 3: after a,b,c the count is 3,
                                            // so a null follows, giving [a,b,c,null]. After d,e,f,
                                            // size 7 and lastSpacer 3 give 7-4=3, so another null follows.
                                            if ((items.size()-(lastSpacer+1)) % adInterval == 0){
                                                // No spacer is added after the final item of the
                                                // final page, which is detected when allItems
                                                // reaches total. Example with interval 3, total 6
                                                // and a second page d, e, f: after f the count is 3,
                                                // but f ends the batch and allItems holds 6, so no
                                                // null is added.
                                                if (!(gifItems.size()-1 == i && allItems.size() == total)){
                                                    items.add(null);
                                                }
                                            }
                                        }
                                    }
                                    // page advances only after a non-empty page, so a failed
                                    // request asks for the same page again on the next load.
                                    page = page + 1;
                                    setupAdapter();
                                } else {
                                    noMoreData = true;
                                    // adapter is still null when the very first page comes back
                                    // empty, so hideProgressBar would throw. Catching it lets
                                    // updateEmptyState still run.
                                    try {
                                        adapter.hideProgressBar();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            } else {
                                // code -1 means unauthorized access. The server message is shown
                                // and both lists are left unchanged.
                                loader.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            updateEmptyState();
                        }
                        // The spinner hides on every outcome, as long as the fragment still has
                        // its activity.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            },
                    loader.getAPIRequest("get_check_favorite",
                            page, "", "gif", "", "", ids, "",
                            "", "", "", "", "", ""));
            gifTask.execute();
        } else {
            // Offline, the cached list replaces items, and further pages are disabled.
            // allItems, which taps are looked up in, holds it too, and a new adapter shows it.
            items = cache.getGifs();
            allItems = new ArrayList<>(items);
            refreshing = false;
            setupAdapter();
            progressBar.setVisibility(View.INVISIBLE);
            noMoreData = true;
        }
    }

    /**
     * The first load, and the first load after going offline, build a new adapter over items.
     * While refreshing, the existing adapter is only told that its list changed. Both paths clear
     * loading and hide the spinner.
     */
    private void setupAdapter() {
        loading = false;
        if (!refreshing){
            // Taps reported by the adapter go to loader.showInterAd with the adapter index and an
            // empty second argument.
            adapter  = new WallpaperAdapter(getActivity(), items, new IndexCallback() {
                @Override
                public void onIndexSelected(int index) {
                    loader.showInterAd(index, "");
                }
            });
            // Only the first bind of each row animates, with a 500 ms scale-in and an overshoot of
            // 0.9.
            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(animationAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
        progressBar.setVisibility(View.GONE);
    }
}
