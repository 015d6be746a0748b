/*
 * Shows one category's wallpapers page by page, with optional native-ad slots and an optional
 * colour filter. onCreateView sets up the grid and endless scrolling, then starts the first load.
 * loadWallpapers either fetches the next page through WallSearchTask and caches it, or when
 * offline shows the cached rows. refreshAdapter then builds a new adapter or notifies the old one,
 * depending on loadingMore. Two lists are kept in step: wallpapers feeds the adapter and holds
 * null ad slots, while allWallpapers holds only real items and is what the details screen
 * receives.
 */
package com.dravinor.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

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
import com.dravinor.fathandroid.WallPaperDetailsActivity;
import com.dravinor.model.Wallpaper;
import com.dravinor.task.WallSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.EndlessScrollListener;
import com.dravinor.utils.WallpaperApi;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

/**
 * One category's wallpapers in a grid; the "cid" argument picks the category. The rows are kept
 * in the catlist table for offline use.
 */
public class CategoryWallsFragment extends Fragment {

    /**
     * The next page to request; it starts at 1 and grows by one after each non-empty page.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty or the offline cache is shown; after that, reaching the end
     * of the list only hides the footer.
     */
    private boolean reachedEnd = false;
    /**
     * Tells refreshAdapter whether the data is an appended page, which only needs a notify, or a
     * fresh list, which gets a new adapter.
     */
    private boolean loadingMore = false;
    /**
     * colorIds holds ColorAdapter's selected ids, or "" for no filter, and goes into every request
     * and the offline query.
     */
    private String cid, wallType, colorIds = "";
    /**
     * Stays 0 when neither native ad source is enabled; in that case the slot code in onResult
     * never runs.
     */
    private int adInterval = 0;
    private ArrayList<Wallpaper> wallpapers, allWallpapers;
    private WallpaperAdapter2 wallAdapter;
    private ColorAdapter colorAdapter;
    private WallpaperApi api;
    private CacheManager cache;
    private RecyclerView wallRecycler;
    private GridLayoutManager gridLayoutManager;
    private CircularProgressBar progressBar;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // The native-ad interval counts wallpapers, as in WallpaperFragment2.
        if (AppConfig.nativeAdEnabled) {
            adInterval = AppConfig.nativeAdInterval;
        } else if (AppConfig.facebookNativeAdEnabled) {
            adInterval = AppConfig.facebookNativeAdInterval;
        }
        // getArguments() must carry "cid", so the fragment has to be created with an arguments
        // bundle.
        cid = getArguments().getString("cid");
        wallType = new DeviceHelper(getActivity()).getWallType();
        cache = new CacheManager(getActivity());
        api = new WallpaperApi(getActivity(), new MessageCallback() {
            @Override
            public void onMessage(int index, String message) {
                // pos_type 3 makes the details screen page on through this category.
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                // The tapped index counts the null ad slots in wallpapers; indexInList maps it
                // against allWallpapers, which has none, for the "pos" extra.
                intent.putExtra("pos", wallAdapter.indexInList(index, allWallpapers));
                intent.putExtra("pos_type", 3);
                intent.putExtra("cid", cid);
                intent.putExtra("page", page);
                intent.putExtra("wallType", wallType);
                intent.putExtra("color_ids", colorIds);
                // The shared AppConfig.wallpaperList is replaced rather than appended to, so it
                // holds exactly this category's loaded items in the same order.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(allWallpapers);
                startActivity(intent);
            }
        });
        wallpapers = new ArrayList<Wallpaper>();
        allWallpapers = new ArrayList<Wallpaper>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_wall);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_wall);
        view.findViewById(R.id.fab).setVisibility(View.GONE);

        wallRecycler = (RecyclerView) view.findViewById(R.id.rv_wall);
        wallRecycler.setHasFixedSize(true);
        // Two columns for landscape wallpapers and three otherwise, matched against the localized
        // R.string.landscape text.
        gridLayoutManager = new GridLayoutManager(getActivity(), wallType.equals(getString(R.string.landscape)) ? 2 : 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ad slots and the footer take the whole row
                return (wallAdapter.getItemViewType(position) < 1000 && !wallAdapter.isFooter(position))
                        ? 1
                        : gridLayoutManager.getSpanCount();
            }
        });
        wallRecycler.setLayoutManager(gridLayoutManager);
        wallRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    // Set before loading, so the result is appended through notifyDataSetChanged
                    // instead of replacing the adapter.
                    loadingMore = true;
                    loadWallpapers();
                } else {
                    wallAdapter.hideProgressBar();
                }
            }
        });

        setupColorList((RecyclerView) view.findViewById(R.id.rv_wall_colors), view);
        loadWallpapers();
        return view;
    }

    private void setupColorList(RecyclerView colorsRecycler, View view) {
        // The colour bar appears only when colours are enabled and AppConfig.colorList has
        // entries; otherwise its whole layout is hidden and colorAdapter stays null.
        if (AppConfig.colorsEnabled && AppConfig.colorList.size() > 0) {
            colorsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            colorAdapter = new ColorAdapter(getActivity(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorAdapter);
            colorsRecycler.addOnItemTouchListener(new ColorClickHelper(getActivity(), new ColorClickHelper.CategoryClickCallback() {
                @Override
                public void onItemClick(View v, int pos) {
                    // A tap only toggles that colour; nothing reloads until the Go button is
                    // pressed.
                    colorAdapter.toggleSelection(pos);
                }
            }));
            view.findViewById(R.id.button_colors_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen colours restart the list from its first page.
                    colorIds = colorAdapter.getSelectedIds();
                    // Emptying both lists makes onStart treat the next load as a first page, so it
                    // clears the cache and shows the spinner; loadingMore false makes
                    // refreshAdapter build a new adapter.
                    wallpapers.clear();
                    allWallpapers.clear();
                    page = 1;
                    loadingMore = false;
                    reachedEnd = false;
                    loadWallpapers();
                }
            });
        } else {
            view.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        }
    }

    private void loadWallpapers() {
        if (api.isNetworkAvailable()) {
            // The request carries the field page at the moment of the call, with cid in cat_id,
            // wallType in wall_type and colorIds in the user_id argument of getAPIRequest.
            new WallSearchTask(new AnimeListCallback() {
                @Override
                public void onStart() {
                    // A first page replaces the category's cached rows.
                    if (wallpapers.size() == 0) {
                        cache.deleteByCid("catlist", cid);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String code, String message,
                                     ArrayList<Wallpaper> items, int total) {
                    // The reply can arrive after the fragment is detached; getString and the
                    // dialog need an attached activity, so in that case the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (success.equals("1")) {
                        // Code "-1" shows the unauthorised-access dialog with the server's message
                        // and leaves the list and page unchanged.
                        if (code.equals("-1")) {
                            api.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (items.size() != 0) {
                            allWallpapers.addAll(items);
                            for (int i = 0; i < items.size(); i++) {
                                // Each item is cached under "catlist" as it arrives, so the
                                // offline view shows every page loaded online since the last
                                // first-page load.
                                cache.insertWallpaper(items.get(i), "catlist");
                                wallpapers.add(items.get(i));
                                // A null is a native-ad slot after every adInterval wallpapers, but
                                // none after the very last one.
                                if (AppConfig.nativeAdEnabled || AppConfig.facebookNativeAdEnabled) {
                                    int lastAdSlot = wallpapers.lastIndexOf(null);
                                    // The test counts the wallpapers added since the last null.
                                    // Example with adInterval 4: after four wallpapers the count
                                    // is 4, so a null goes at index 4. After four more the list
                                    // has 9 entries and the last null is at 4, so 9 − 5 = 4 and
                                    // another null goes at index 9, unless the total is 8 and that
                                    // was the final wallpaper.
                                    if ((wallpapers.size() - (lastAdSlot + 1)) % adInterval == 0
                                            && !(items.size() - 1 == i && allWallpapers.size() == total))
                                        wallpapers.add(null);
                                }
                            }
                            // The page only advances when items came back, so a failed or
                            // unauthorised reply leaves the same page to be requested next.
                            page = page + 1;
                            refreshAdapter();
                        } else {
                            // An empty page ends paging for this filter until the colour button
                            // resets it.
                            reachedEnd = true;
                            if (wallAdapter != null)
                                wallAdapter.hideProgressBar();
                            updateEmptyState();
                        }
                    } else {
                        // A failed reply only updates the empty view; reachedEnd stays false.
                        updateEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, api.getAPIRequest("get_wallpaper", page, "", wallType, cid, "", "", "", "", "", "", "",
                    colorIds, "")).execute();
        } else {
            // Offline, the cached rows of this category are shown whole.
            wallpapers = cache.getCatWallpapers(cid, wallType, colorIds);
            // allWallpapers becomes its own copy of the cached list, so clearing one list later
            // leaves the other intact.
            allWallpapers = new ArrayList<Wallpaper>(wallpapers);
            // Cleared so refreshAdapter builds a new adapter around the replaced list object.
            loadingMore = false;
            refreshAdapter();
            // Set after the adapter is built; from then on, reaching the end only hides the
            // footer.
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshAdapter() {
        // A first page builds the adapter; a further page only notifies it, keeping the scroll.
        if (!loadingMore) {
            // Every tap goes through showInterAd, whose MessageCallback from onCreateView opens
            // the details screen once any ad is done.
            wallAdapter = new WallpaperAdapter2(getActivity(), wallType, wallpapers, new IndexCallback() {
                @Override
                public void onIndexSelected(int index) {
                    api.showInterAd(index, "");
                }
            });
            AnimationAdapter wrapped = new ScaleInAnimationAdapter(wallAdapter);
            // setFirstOnly(true) animates each position only the first time it is bound, not again
            // when it scrolls back into view.
            wrapped.setFirstOnly(true);
            wrapped.setDuration(500);
            wrapped.setInterpolator(new OvershootInterpolator(.9f));
            wallRecycler.setAdapter(wrapped);
            // The empty state is checked here only for a new adapter, because the notify branch is
            // reached only after items were added.
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyState() {
        // The list and the empty text are kept as opposites: one visible, the other gone.
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
