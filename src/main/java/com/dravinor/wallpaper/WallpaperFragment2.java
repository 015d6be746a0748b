/*
 * Shows one wallpaper list in a grid, chosen by the "pos" argument: 0 latest, 1 most viewed, 2
 * most rated, 3 recent from the local cache, 4 favourites. The first visible hint after the view
 * exists resets paging and, after half a second, calls loadWallpapers. That method reads the cache
 * for the recent list or when offline; otherwise it sends a paged request whose items are
 * appended, cached and padded with null ad slots before refreshAdapter runs. Endless scrolling
 * repeats the request with loadingMore set, so the existing adapter is notified rather than
 * replaced, until an empty page sets reachedEnd. The adapter shows wallpapers, which includes ad
 * nulls, while taps and the details screen use allWallpapers, which holds only real items.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.adapter.ColorAdapter;
import com.dravinor.adapter.WallpaperAdapter2;
import com.dravinor.callback.AnimeListCallback;
import com.dravinor.callback.IndexCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.SearchWallActivity;
import com.dravinor.fathandroid.WallPaperDetailsActivity;
import com.dravinor.model.Wallpaper;
import com.dravinor.task.WallSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.EndlessScrollListener;
import com.dravinor.utils.WallpaperApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Wallpaper grid page; the "pos" argument selects which list is shown.
 */
public class WallpaperFragment2 extends Fragment {

    /**
     * Next server page to request. It rises by one after each non-empty reply and goes back to 1
     * on a first load or colour change, except for the recent list.
     */
    private int page = 1;
    /**
     * Once true, endless scrolling only hides the footer and loads nothing more. An empty reply,
     * the recent list and any offline cache read set it.
     */
    private Boolean reachedEnd = false;
    /**
     * Set by a scroll load so that refreshAdapter notifies the current adapter instead of building
     * a new one; cleared on reset and on the offline path.
     */
    private Boolean loadingMore = false;
    /**
     * Keeps setUserVisibleHint from starting a second first load while one is pending or in
     * flight.
     */
    private Boolean loading = false;
    /**
     * wallType is read from prefs at each first load. colorIds holds the colour strip's selected
     * ids and is sent with every request and cache query.
     */
    private String wallType, colorIds = "";
    /**
     * listType comes from the "pos" argument. adInterval is the number of wallpapers between
     * native-ad slots.
     */
    private int listType, adInterval = 0;
    /**
     * wallpapers is the list the adapter is given and may contain null ad slots; allWallpapers
     * mirrors it without those nulls.
     */
    private ArrayList<Wallpaper> wallpapers, allWallpapers;
    private WallpaperAdapter2 wallAdapter;
    private WallpaperApi api;
    private RecyclerView wallRecycler, colorsRecycler;
    private GridLayoutManager gridLayoutManager;
    private CacheManager cache;
    private DeviceHelper prefs;
    private ColorAdapter colorAdapter;
    private Button colorsButton;
    private RelativeLayout colorsLayout;
    private CircularProgressBar progressBar;
    private TextView emptyView;
    private FloatingActionButton fab;
    /**
     * Cleared on the first load and never set again, so each instance runs its
     * visibility-triggered load once.
     */
    Boolean firstLoad = true;

    /**
     * Submitting a query stores it in the shared AppConfig field and opens the search screen,
     * returning true to mark the submit handled. Typing returns false and leaves the SearchView's
     * default behaviour in place.
     */
    SearchView.OnQueryTextListener searchListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    AppConfig.searchQuery = query;
                    Intent intent = new Intent(getActivity(), SearchWallActivity.class);
                    WallpaperFragment2.this.startActivity(intent);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            };

    /**
     * Builds the horizontal colour strip only when colours are enabled and at least one colour
     * exists; otherwise the whole colour layout is hidden. Tapping a colour only toggles its
     * selection, and nothing reloads until the button is pressed.
     */
    private void setupColorList() {
        if (AppConfig.colorsEnabled && AppConfig.colorList.size() > 0) {

  /* Basic set up */
            colorsRecycler.setHasFixedSize(true);
            LinearLayoutManager colorsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(colorsLayoutManager);
            colorsRecycler.setNestedScrollingEnabled(false);

            colorAdapter = new ColorAdapter(getActivity(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorAdapter);
            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applying a filter empties both lists, so the reload that follows starts from
                    // an empty grid. With an empty list, onStart shows the spinner and, for the
                    // latest list, clears its cache table.
                    colorIds = colorAdapter.getSelectedIds();
                    wallpapers.clear();
                    allWallpapers.clear();
                    if (wallAdapter != null)
                        wallAdapter.notifyDataSetChanged();
                    // The recent list is read from the cache in one go, so its paging fields are
                    // left alone.
                    if (listType != 3) {
                        page = 1;
                        loadingMore = false;
                        reachedEnd = false;
                    }
                    loadWallpapers();
                }
            });

            colorsRecycler.addOnItemTouchListener(new ColorClickHelper(getActivity(), new ColorClickHelper.CategoryClickCallback() {
                @Override
                public void onItemClick(View v, int pos) {
                    colorAdapter.toggleSelection(pos);
                }
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the lists along one of three paths: the cache for the recent list, a server request
     * when the network is up, or a sorted cache read when offline.
     */
    private void loadWallpapers() {
        // A load that comes due after the fragment has left its activity changes nothing.
        if (getActivity() == null) return;
        if (listType == 3) {
            // Appends to wallpapers, which callers have already cleared. No ad slots are inserted
            // on this path.
            wallpapers.addAll(cache.getRecentWallpapers(prefs.getWallType(),
                    colorIds, "30"));
            allWallpapers = new ArrayList<Wallpaper>(wallpapers);
            refreshAdapter();
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
            // Any exception from hiding the footer is printed and ignored, so the rest of the load
            // still completes.
            try {
                wallAdapter.hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (api.isNetworkAvailable()) {
            // call stays null for a listType outside 0, 1, 2 and 4 and the task still runs with it.
            RequestBody call = null;
            // Each list type picks its own endpoint. All of them send the current page, wallType
            // and colorIds, and the favourites request also passes the cached favourite ids for
            // this wall type.
            switch (listType) {
                case 0:
                    call = api.getAPIRequest("get_latest", page, "", wallType, "",
                            "", "", "", "", "", "", "", colorIds,
                            "");
                    break;
                case 1:
                    call = api.getAPIRequest("get_wallpaper_most_viewed", page,
                            "", wallType, "", "", "", "", "", "", "", "",
                            colorIds, "");
                    break;
                case 2:
                    call = api.getAPIRequest("get_wallpaper_most_rated", page,
                            "", wallType, "", "", "", "", "", "", "", "",
                            colorIds, "");
                    break;
                case 4:
                    call = api.getAPIRequest("get_check_favorite", page,
                            "", wallType, "", "", cache.getFavIdsByType(wallType, ""), "", "", "", "", "",
                            colorIds, "");
                    break;
            }
            new WallSearchTask(
                    new AnimeListCallback() {

                        @Override
                        public void onStart() {
                            // Runs only for a fresh load, where the list is empty. For the latest
                            // list, the "latest" cache table is emptied so that this reply's rows,
                            // inserted below, replace it.
                            if (wallpapers.size() == 0) {
                                if (listType == 0)
                                    cache.clearTable("latest");
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResult(String success,
                                          String code, String message,
                                          final ArrayList<Wallpaper> items, final int total) {
                            // The task can finish after the fragment has left its activity; getActivity() is
                            // then null and the views must not be touched.
                            if (getActivity() != null) {
                                // A reply other than "1" goes straight to the empty-state check.
                                // Code "-1" within a successful reply shows an unauthorised-access
                                // dialog with the server's message.
                                if (success.equals("1")) {
                                    if (code.equals("-1")) {
                                        api.showErrorDialog(getString(R.string.error_unauth_access),
                                                message);
                                    } else {
                                        if (items.size() != 0) {
                                            // The list changes and the adapter refresh are posted
                                            // to the UI thread, because the RecyclerView's data
                                            // must change there.
                                            getActivity().runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // allWallpapers holds only real items in server
                                                            // order, with no ad nulls; the details screen and
                                                            // indexInList depend on that.
                                                            allWallpapers.addAll(items);
                                                            for (int i = 0; i < items.size(); i++) {
                                                                // Every item is cached in the "latest" table
                                                                // whatever the list type; the offline path later
                                                                // reads these rows back.
                                                                cache.insertWallpaper(items.get(i), "latest");
                                                                wallpapers.add(items.get(i));
                                                                if (AppConfig.nativeAdEnabled ||
                                                                        AppConfig.facebookNativeAdEnabled) {

                                                                    int lastAdSlot = wallpapers.lastIndexOf(null);

                                                                    // A null entry marks a native-ad slot; lastAdSlot is the last
                                                                    // ad's index, or -1 when none, so this counts
                                                                    // wallpapers added since it. With adInterval 4, an ad
                                                                    // follows every fourth wallpaper. This needs adInterval
                                                                    // above zero, which only the native-ad settings
                                                                    // give.
                                                                    if ((wallpapers.size() - (lastAdSlot + 1)) % adInterval == 0) {
                                                                        // Keeps an ad slot off the end of the whole list.
                                                                        // allWallpapers already holds this batch, so on the
                                                                        // batch's last item it equals total when nothing is
                                                                        // left: with total 8, adInterval 4 and one batch of
                                                                        // 8, a null goes after the fourth wallpaper but not
                                                                        // after the eighth.
                                                                        if (!(items.size() - 1 == i && allWallpapers.size() == total))
                                                                            wallpapers.add(null);
                                                                    }
                                                                }
                                                            }
                                                            // The page advances only after a non-empty reply, so
                                                            // an empty reply leaves it at the page that came
                                                            // back empty.
                                                            page = page + 1;
                                                            // On a first load this builds a new adapter. On a
                                                            // scroll load loadingMore is true, so only the
                                                            // current adapter is notified.
                                                            refreshAdapter();

                                                        }
                                                    });
                                        } else {
                                            // An empty page ends paging. The empty view appears
                                            // only if nothing at all has been loaded.
                                            reachedEnd = true;
                                            try {
                                                wallAdapter.hideProgressBar();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            updateEmptyState();
                                        }
                                    }
                                } else {
                                    updateEmptyState();
                                }
                                // Runs while the items are still waiting on the UI thread, so the
                                // spinner hides for every reply that arrives while attached.
                                progressBar.setVisibility(View.GONE);
                                // loading is cleared here and offline, never when getActivity() is null, so a
                                // reply that comes back after detach leaves it set.
                                loading = false;
                            }
                        }
                    },
                    call).execute();
        } else {
            // The first three lists all read the "latest" table, sorted differently; favourites
            // read the "fav" table. A listType outside these keeps its current list.
            if (listType == 0)
                wallpapers = cache.getSortedWallpapers("latest", "", wallType, colorIds);
            else if (listType == 1)
                wallpapers = cache.getSortedWallpapers("latest", "views", wallType, colorIds);
            else if (listType == 2)
                wallpapers = cache.getSortedWallpapers("latest", "rate", wallType, colorIds);
            else if (listType == 4)
                wallpapers = cache.getSortedWallpapers("fav", "", wallType, colorIds);
            // Taps are looked up in allWallpapers, so it must hold the cached rows too, and a new
            // adapter shows them even after a scroll load.
            allWallpapers = new ArrayList<Wallpaper>(wallpapers);
            // wallpapers now refers to a new list, so refreshAdapter must build an adapter for it
            // rather than notify the old one.
            loadingMore = false;
            loading = false;
            refreshAdapter();
            // The cache is read in full, so scrolling must not trigger another offline read.
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts ad nulls too, so a list holding only ad slots still shows the grid.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The "pos" value is read back in onCreateView as listType.
     */
    static WallpaperFragment2 newInstance(int pos) {
        WallpaperFragment2 fragment = new WallpaperFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Releases the ads the current adapter holds before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (wallAdapter != null) {
            wallAdapter.destroyAds();
        }
        super.onDestroy();
    }

    /**
     * Finds the views, builds the grid and the callbacks, and ends by replaying the visibility
     * hint. Everything that loadWallpapers and setupColorList touch must exist before that last
     * call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_wallpaper, container, false);


        // adInterval is counted in wallpapers. It is not the grid span count.
        // It stays 0 when native ads are off, and the slot check never runs in that case.
        if (AppConfig.nativeAdEnabled) {
            adInterval = AppConfig.nativeAdInterval;
        } else if (AppConfig.facebookNativeAdEnabled) {
            adInterval = AppConfig.facebookNativeAdInterval;
        }

        prefs = new DeviceHelper(getActivity());


        colorsButton = (Button) view.findViewById(R.id.button_colors_go);
        colorsRecycler = (RecyclerView) view
                .findViewById(R.id.rv_wall_colors);
        // Three columns by default; a first load switches to two for the landscape wall type.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);


        if (getArguments() != null) {
            listType = getArguments().getInt("pos");
        }

        // The details screen is handed the tapped wallpaper's position in allWallpapers, mapped
        // from the adapter index, which counts ad slots. It also gets the list type, page, wall
        // type and colour filter. The full item list is copied into the shared
        // AppConfig.wallpaperList for it to read.
        MessageCallback messageCallback = new MessageCallback() {

            @Override
            public void onMessage(int index, String action) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos",
                        wallAdapter.indexInList(index, allWallpapers));
                intent.putExtra("pos_type", listType);
                // The recent list is whole, so it sends page 0 and the details screen loads no more.
                intent.putExtra("page", listType == 3 ? 0 : page);
                intent.putExtra("wallType", wallType);
                intent.putExtra("color_ids", colorIds);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(allWallpapers);
                startActivity(intent);
            }
        };
        cache = new CacheManager(getActivity());
        api = new WallpaperApi(getActivity(), messageCallback);
        wallpapers = new ArrayList<Wallpaper>();
        allWallpapers = new ArrayList<Wallpaper>();
        fab = view.findViewById(R.id.fab);
        progressBar = (CircularProgressBar) view
                .findViewById(R.id.pb_wall);
        emptyView = (TextView) view
                .findViewById(R.id.tv_empty_wall);
        colorsLayout = (RelativeLayout) view
                .findViewById(R.id.layout_colors);
        wallRecycler = (RecyclerView) view
                .findViewById(R.id.rv_wall);
        wallRecycler.setHasFixedSize(true);


        // In a three-column grid, a regular wallpaper cell takes one column, while rows of view
        // type 1000 or more and the footer span all three. The lookup is only queried once an
        // adapter is attached, which happens after wallAdapter is assigned.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // regular wallpaper cells take one span, everything else the full row
                return (wallAdapter.getItemViewType(position) < 1000 && !wallAdapter.isFooter(position))
                        ? 1
                        : gridLayoutManager.getSpanCount();
            }
        });
        wallRecycler.setLayoutManager(gridLayoutManager);
        wallRecycler.setNestedScrollingEnabled(false);
        // The listener's own page argument is ignored; the field page is what gets requested.
        // After a one-second delay, loadingMore is set so the reply appends to the existing
        // adapter.
        wallRecycler.addOnScrollListener(new EndlessScrollListener(
                gridLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadWallpapers();
                        }
                    }, 1000);
                } else {
                    // At the end, only the loading footer is hidden.
                    wallAdapter.hideProgressBar();
                }
            }
        });
        wallRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The scroll-to-top button appears once the first visible position is past 6,
                // meaning the eighth item or later is at the top.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls smoothly back to the first cell.
                wallRecycler.smoothScrollToPosition(0);
            }
        });


        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // A page outside a pager gets no visibility call, and a pager's first page gets it before
        // its view exists, so the first load is started here for a page already marked visible.
        setUserVisibleHint(getUserVisibleHint());

        return view;
    }

    /**
     * When not in a scroll load, builds a new adapter over wallpapers and wraps it in a scale-in
     * animation. The animation runs only the first time each item is shown, lasts 500 ms and uses
     * an overshoot tension of 0.9. The empty state is then updated.
     */
    public void refreshAdapter() {
        if (!loadingMore) {
            wallAdapter = new WallpaperAdapter2(getActivity(), wallType, wallpapers, new IndexCallback() {
                @Override
                public void onIndexSelected(int index) {
                    // An item selection goes through the API's interstitial-ad call with the
                    // adapter index.
                    api.showInterAd(index, "");
                }
            });
            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(wallAdapter);
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            OvershootInterpolator interpolator = new OvershootInterpolator(
                    .9f);
            animationAdapter.setInterpolator(interpolator);
            wallRecycler.setAdapter(animationAdapter);
            updateEmptyState();
        } else {
            // A scroll load keeps the current adapter and scroll position and only signals that
            // its data changed.
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by others first, so the search item is not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and collapses its action view when
        // closed.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu
                .findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Starts the single first load once the page is visible and its view exists; later calls only
     * pass the hint on to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // checks if fragment is currently visible &&
        // it is called first time &&
        // fragment is not loading already

        if (isVisibleToUser && isAdded() && firstLoad && !loading) {
            // The strip is built once, so after a wall-type change its ticks still match colorIds.
            if (colorAdapter == null)
                setupColorList();
            // Set before the delayed load, so another visible hint during the half-second wait
            // does not start a second load.
            loading = true;
            firstLoad = false;
            wallpapers.clear();
            allWallpapers.clear();
            if (wallAdapter != null) {
                wallAdapter.notifyDataSetChanged();
            }
            if (listType != 3) {
                page = 1;
                loadingMore = false;
                reachedEnd = false;
            }
            // The wall type is fixed here for this load, and it sets the column count: two for
            // landscape, three otherwise.
            wallType = prefs.getWallType();
            if (wallType.equals(
                    getString(R.string.landscape)))
                gridLayoutManager.setSpanCount(2);
            else
                gridLayoutManager.setSpanCount(3);
            // The load runs half a second later on this thread's looper, which here is the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWallpapers();
                }
            }, 500);
        }
        // Always passed on, so the superclass records the hint whether or not a load started.
        super.setUserVisibleHint(isVisibleToUser);
    }

}
