/*
 * Shows one tab of GIF wallpapers in a three-column grid, loading pages from a remote API chosen
 * by the tab position and appending more as the user scrolls. The first load runs once, from
 * setUserVisibleHint or from onCreateView, whichever finds the fragment both visible and created.
 * Later loads come from the endless-scroll listener, which sets isLoading so setupAdapter
 * refreshes the existing adapter instead of replacing it. items feeds the adapter and may hold
 * null ad slots, while loadedItems keeps only real profiles and is what the details screen
 * receives.
 */
package com.dravinor.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.adapter.WallpaperAdapter;
import com.dravinor.callback.IndexCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.callback.ProfileListCallback;
import com.dravinor.fathandroid.GIFsDetailsActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.model.UserProfile;
import com.dravinor.task.GifSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.EndlessScrollListener;
import com.dravinor.utils.WallpaperApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class WallpaperFragment extends Fragment {

    /**
     * Set once a page comes back empty or the cache is used offline; the scroll listener then
     * hides the footer instead of fetching.
     */
    private Boolean noMoreData = false;

    private FloatingActionButton fab;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CacheManager store;
    private TextView emptyView;
    /**
     * Tab position from the arguments: 0 is latest, 1 most viewed, 2 most rated, and
     * fetchWallpapers picks the API action from it.
     */
    private int sortType;
    private ProgressBar progressBar;
    private WallpaperApi api;
    private WallpaperAdapter adapter;
    private RelativeLayout colorsLayout;
    /**
     * items is what the adapter shows, real profiles mixed with null ad slots; loadedItems holds
     * only the real profiles in the same order, so its size counts fetched results.
     */
    private ArrayList<UserProfile> items, loadedItems;
    /**
     * isLoading marks a scroll-triggered load, making setupAdapter notify the current adapter
     * rather than build one; initialLoadDone keeps the first fetch from running twice.
     */
    private Boolean isLoading = false,initialLoadDone = false;
    /**
     * Last value given to setUserVisibleHint, read by onCreateView when the hint arrives before
     * the view exists.
     */
    private Boolean isVisibleToUser = false;
    /**
     * Next page to request; it starts at 1 and grows by one after each non-empty page.
     */
    private int page = 1;
    /**
     * Real items between ad slots, taken in onCreateView from whichever native ad type is enabled;
     * it stays 0 when neither is.
     */
    private int adInterval = 0;

    /**
     * Stores the tab position under "pos", where onCreateView reads it back as the sort type.
     */
    static WallpaperFragment newInstance(int position) {
        WallpaperFragment myFragment = new WallpaperFragment();

        Bundle args = new Bundle();
        args.putInt("pos", position);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Requests page number page for the current sort type; the callback appends results to items
     * and loadedItems, then calls setupAdapter.
     */
    private void fetchWallpapers() {
        // A load that comes due after the fragment has left its activity changes nothing.
        if (getActivity() == null) return;
        if (api.isNetworkAvailable()) {
            RequestBody call = null;
            // Only the action name and page vary between tabs; every other request field is an
            // empty string.
            if (sortType == 0) {
                call = api.getAPIRequest("get_latest_gif", page, "", "", "", "", "", "", "", "", "", "", "", "");
            } else if (sortType == 1) {
                call = api.getAPIRequest("get_gif_wallpaper_most_viewed", page, "", "", "", "", "", "", "", "", "", "", "", "");
            } else if (sortType == 2) {
                call = api.getAPIRequest("get_gif_wallpaper_most_rated", page, "", "", "", "", "", "", "", "", "", "", "", "");
            }

        new GifSearchTask(new ProfileListCallback() {
            @Override
            public void onStart() {
                // The central spinner appears only while the grid is empty; later pages rely on
                // the adapter's footer.
                if (items.size() == 0) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String success, String code, String message, ArrayList<UserProfile> profileDetails, int totalCount) {
                // The result can arrive after the fragment is detached, when getString and the
                // views can no longer be used.
                if (getActivity()==null){
                    return;
                }
                if (success.equals("1")) {
                    // A code of -1 shows an unauthorised-access dialog and adds nothing to the
                    // list.
                    if (code.equals("-1")) {
                        api.showErrorDialog(getString(R.string.error_unauth_access), message);
                    } else if (profileDetails.size() != 0) {

                        for (int i = 0; i < profileDetails.size(); i++) {
                            items.add(profileDetails.get(i));

                            // Insert a null slot after every adInterval items, except after the very last item
                            if (AppConfig.nativeAdEnabled || AppConfig.facebookNativeAdEnabled) {
                                // With no null yet, lastIndexOf gives -1, so diff equals the list
                                // size and counts from the start.
                                int index = items.lastIndexOf(null);
                                int diff = items.size() - (index + 1);
                                // Example with adInterval 4: after a null, the fourth real item
                                // makes diff 4, so a null follows it. No slot is added after the
                                // final item once every result is loaded. An adInterval of 0 would
                                // divide by zero here, so the ad flags must match the intervals
                                // set in onCreateView.
                                if (diff % adInterval == 0 && !((profileDetails.size() - 1 == i) && (loadedItems.size() + profileDetails.size() == totalCount)))
                                    items.add(null);
                            }
                        }

                        // loadedItems grows only after the loop, so the totalCount check above
                        // uses the count from before this page: with 20 loaded, a page of 10 and a
                        // total of 30, the item at i 9 gives 20 + 10 = 30 and gets no slot after
                        // it.
                        loadedItems.addAll(profileDetails);
                        page++;

                        // On the first page this builds the adapter; during a scroll load
                        // isLoading is true, so it only notifies.
                        setupAdapter();
                    } else {
                        // An empty page ends paging for this tab. An empty first page has no adapter.
                        noMoreData = true;
                        if (adapter != null)
                            adapter.hideProgressBar();
                        updateEmptyState();
                    }
                }
                else
                {
                    // A failed request shows the empty view only when nothing has loaded yet;
                    // items already shown stay.
                    updateEmptyState();
                }
                // Hidden after every outcome, the unauthorised case included.
                progressBar.setVisibility(View.GONE);
            }
        }, call).execute();
        } else {
            // Offline, the list is swapped for cached items and paging stops, since there is no
            // later page to fetch.
            // A new adapter is built over them, even after a scroll load.
            items = store.getGifs();
            // Both fields now refer to the same list object.
            loadedItems = items;
            isLoading = false;

            setupAdapter();
            noMoreData = true;
            progressBar.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Swaps the grid for the empty-text view when items holds nothing; ad slots count as items.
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
    public void onDestroy() {
        // adapter is null when no page was ever shown, so there are no ads to release.
        if (adapter != null) adapter.destroyAds();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // When both flags are set, the native interval wins over the Facebook one.
        if (AppConfig.nativeAdEnabled) {
            adInterval = AppConfig.nativeAdInterval;
        } else if (AppConfig.facebookNativeAdEnabled) {
            adInterval = AppConfig.facebookNativeAdInterval;
        }

        sortType = getArguments().getInt("pos");

        // indexInList turns the grid index into a position within loadedItems, and
        // AppConfig.gifList is refilled with loadedItems so that position points at the same
        // profile in the details screen.
        MessageCallback messageCallback = new MessageCallback() {
            @Override
            public void onMessage(int index, String action) {
                int newPos = adapter.indexInList(index, loadedItems);
                Intent i = new Intent(getActivity(), GIFsDetailsActivity.class).putExtra("pos", newPos);
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(loadedItems);
                startActivity(i);
            }
        };

        store = new CacheManager(getActivity());
        api = new WallpaperApi(getActivity(), messageCallback);
        items = new ArrayList<>();
        loadedItems = new ArrayList<>();

        colorsLayout = (RelativeLayout) view.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_wall);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_wall);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows whose view type is 1000 or above, and the footer, span all three columns;
                // other items take one.
                return adapter.getItemViewType(position) >= 1000 || adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // The fetch runs 500 ms later on this thread's Handler, and isLoading is set
                    // first so setupAdapter keeps the current adapter.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isLoading = true;
                            fetchWallpapers();
                        }
                    }, 500);
                } else {
                    // With paging ended, the footer spinner is removed instead.
                    adapter.hideProgressBar();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // The scroll-to-top button appears once the first visible position passes 6 and,
                // when tapped, smooth-scrolls to position 0.
                if (firstVisibleItem > 6) {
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

        // setUserVisibleHint fetches only when isAdded, so a hint that came before the fragment
        // was added leaves the first load to this point.
        if (isVisibleToUser && !initialLoadDone) {
            fetchWallpapers();
            initialLoadDone = true;
        }

        return view;
    }

    /**
     * Builds a new WallpaperAdapter over items, wrapped in a scale-in animation that plays only on
     * first appearance, unless a scroll load is under way, in which case the existing adapter is
     * told the shared list changed. A tap on an item goes to api.showInterAd with its grid index.
     */
    public void setupAdapter() {
        if (!isLoading) {
            adapter = new WallpaperAdapter(getActivity(), items, new IndexCallback() {
                @Override
                public void onIndexSelected(int index) {
                    api.showInterAd(index, "");
                }
            });
            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(animationAdapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isAdded() && !initialLoadDone) {
            fetchWallpapers();
            initialLoadDone = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
