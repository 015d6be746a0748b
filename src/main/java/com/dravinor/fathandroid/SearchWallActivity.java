/*
 * Searches wallpapers for AppConfig.searchQuery, optionally narrowed by colours picked in a
 * horizontal strip, and shows them in a grid of two columns for landscape wallpapers or three
 * otherwise. onCreate reads the wallpaper orientation from DeviceHelper, sets up the views, the
 * colour strip and a WallpaperApi helper, then calls loadSearchResults. A submitted query or the
 * colour Go button runs loadSearchResults again; its task fills walls with the plain results and
 * displayedItems with the results plus null ad slots. setupAdapter then binds or refreshes a
 * single WallpaperAdapter2 over displayedItems. The MessageCallback handed to WallpaperApi copies
 * walls into AppConfig.wallpaperList and opens WallPaperDetailsActivity.
 */
package com.dravinor.fathandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import com.dravinor.adapter.ColorAdapter;
import com.dravinor.adapter.WallpaperAdapter2;
import com.dravinor.callback.AnimeListCallback;
import com.dravinor.callback.IndexCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.Wallpaper;
import com.dravinor.task.WallSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchWallActivity extends AppCompatActivity {

    DeviceHelper deviceHelper;
    Toolbar toolbar;
    WallpaperAdapter2 wallAdapter;
    ColorAdapter colorAdapter;
    GridLayoutManager layoutManager;
    WallpaperApi adManager;
    MessageCallback callback;
    ProgressBar progressBar;
    TextView emptyView;
    /**
     * Wallpaper type from DeviceHelper; it sets the column count, and both the adapter and the
     * search request receive it.
     */
    String orientation;
    RecyclerView colorRecyclerView,recyclerView;
    RelativeLayout colorsLayout;
    /**
     * walls holds the results with no gaps, while displayedItems is what the grid shows and may
     * also contain null ad slots, so their indexes differ after the first slot.
     */
    ArrayList<Wallpaper> walls,displayedItems;
    ArrayList<CategoryItem> colors;
    Button colorsGoButton;
    /**
     * Colour ids picked with the Go button; the empty default sends no colour filter value in the
     * request.
     */
    String selectedColor = "";
    /**
     * Results between two ad slots; it is 0 unless a native ad flag is on, and only then does the
     * interleaving loop take a remainder by it.
     */
    private int spanCount=0;



    @Override
    protected void attachBaseContext(Context newBase) {
        // The ViewPump wrapper lets its inflation interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The adapter is created and wrapped in the scale-in animation only on the first call; later
     * calls just notify it, because it already reads from the same displayedItems list that
     * loadSearchResults refills.
     */
    public void setupAdapter() {
        if (wallAdapter==null){
            wallAdapter = new WallpaperAdapter2(SearchWallActivity.this, orientation, displayedItems, new IndexCallback() {
                @Override
                public void onIndexSelected(int position) {
                    adManager.showInterAd(position,"");
                }
            });
            AnimationAdapter scaleInAdapter = new ScaleInAnimationAdapter(wallAdapter);
            scaleInAdapter.setFirstOnly(true);
            scaleInAdapter.setDuration(500);
            scaleInAdapter.setInterpolator(new OvershootInterpolator(0.9f));
            recyclerView.setAdapter(scaleInAdapter);
        }else wallAdapter.notifyDataSetChanged();

        updateEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);
        // The in-house native ad interval takes priority when both ad flags are set.
        if (AppConfig.nativeAdEnabled)
            spanCount = AppConfig.nativeAdInterval;
        else if(AppConfig.facebookNativeAdEnabled )
            spanCount = AppConfig.facebookNativeAdInterval;

        deviceHelper =new DeviceHelper(this);
        orientation=deviceHelper.getWallType();
        layoutManager = new GridLayoutManager(this, 3);
        // Landscape wallpapers get two columns and all other types get three; full-width rows
        // still span whatever count is set here.
        if(orientation.equals(getString(R.string.landscape)))
            layoutManager.setSpanCount(2);
        else
            layoutManager.setSpanCount(3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types from 1000 up take the whole row
                return (wallAdapter.getItemViewType(position) >= 1000) ? layoutManager.getSpanCount() : 1;
            }
        });

         callback = new MessageCallback() {
            @Override
            public void onMessage(int position,String message) {
                // The tapped position includes null ad slots, so it is converted with indexInList
                // against walls, which has none.
                int pos=wallAdapter.indexInList(position,walls);
                Intent i = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
                i.putExtra("pos", pos);
                // The details screen is always opened with page 0 from search.
                i.putExtra("page", 0);
                // The shared list is replaced instead of appended to, so it holds only this
                // search's results.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(walls);
                startActivity(i);
            }
        };

        adManager = new WallpaperApi(this, callback);
        adManager.applyStatusBarStyle(this.getWindow());
        adManager.applyNavigationBarStyle(this.getWindow());

        toolbar = findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = findViewById(R.id.ll_ad_search);
        adManager.showBannerAd(layout);

        displayedItems = new ArrayList<>();
        walls = new ArrayList<>();

        colorsLayout = findViewById(R.id.layout_colors);
        // The colour strip appears only when colours are enabled and at least one colour is
        // configured; otherwise the row is hidden and its views and listeners are never set up.
        if (AppConfig.colorsEnabled && AppConfig.colorList.size()>0) {
            colors = new ArrayList<>();
            colorRecyclerView = findViewById(R.id.rv_wall_colors);
            colorRecyclerView.setHasFixedSize(true);
            LinearLayoutManager horizontalLayout = new LinearLayoutManager(SearchWallActivity.this, LinearLayoutManager.HORIZONTAL, false);
            colorRecyclerView.setLayoutManager(horizontalLayout);
            colorRecyclerView.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(SearchWallActivity.this, AppConfig.colorList);
            colorRecyclerView.setAdapter(colorAdapter);

            colorsGoButton = findViewById(R.id.button_colors_go);
            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked colours are read only when Go is pressed, so toggling colours
                    // alone does not change the results.
                    selectedColor = colorAdapter.getSelectedIds();
                    displayedItems.clear();
                    walls.clear();
                    // The grid is told at once that the lists are empty, so it stops showing old
                    // items before the new request finishes.
                    if(wallAdapter!=null) wallAdapter.notifyDataSetChanged();
                    loadSearchResults();
                }
            });
            colorRecyclerView.addOnItemTouchListener(new ColorClickHelper(SearchWallActivity.this, new ColorClickHelper.CategoryClickCallback() {
                @Override
                public void onItemClick(View v, int position) {
                    // Each tap flips that colour's selection, so a colour can be added or removed
                    // before Go is pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));

        } else
            colorsLayout.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pb_wallcat);
        emptyView = findViewById(R.id.tv_empty_wallcat);
        recyclerView = findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        loadSearchResults();
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is saved in AppConfig first, because loadSearchResults builds the request
            // from there and the search box is filled from it.
            AppConfig.searchQuery = query;
            loadSearchResults();
            // Perform search
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to SearchView; results load only on submit.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clear menu items first
        menu.clear();

        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Get the SearchView
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The search item starts expanded and is filled with the stored query, and passing false
        // means it is not submitted again.
        searchMenuItem.expandActionView();
        searchView.setQuery(AppConfig.searchQuery, false);
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        // The adapter is still null if no result was ever bound.
        if (wallAdapter != null)
            wallAdapter.destroyAds();
        super.onDestroy();
    }


    private void loadSearchResults() {
        // With no network, the grid is rebound to the current displayedItems, which is empty on
        // first load, so the empty text appears.
        if (adManager.isNetworkAvailable()) {


            // Only spaces in the query are encoded as %20, and the orientation and selectedColor
            // fields narrow the search on the server side.
            WallSearchTask loadTask = new WallSearchTask(new AnimeListCallback() {
                @Override
                public void onStart() {
                    // Both lists are cleared when the task starts, and only the progress bar stays
                    // visible until onResult.
                    displayedItems.clear();
                    walls.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onResult(String result, String resultCode, String message, ArrayList<Wallpaper> wallpapers, int size) {
                    // A result other than "1" shows the empty text, because onStart has already
                    // emptied displayedItems.
                    if (result.equals("1")) {
                        // A resultCode of "-1" opens the unauthorised-access dialog with the
                        // server message and leaves the grid hidden.
                        if (!resultCode.equals("-1")) {
                            walls.addAll(wallpapers);

                            if (AppConfig.nativeAdEnabled || AppConfig.facebookNativeAdEnabled ) {
                                // a null entry after every spanCount items marks a full-width slot
                                for (int i = 0; i < wallpapers.size(); i++) {
                                    displayedItems.add(wallpapers.get(i));
                                    int lastSlot;
                                    // With no slot yet, lastIndexOf gives -1, so diff counts every
                                    // item in the list.
                                    lastSlot= displayedItems.lastIndexOf(null);
                                    int diff = displayedItems.size() - (lastSlot + 1);
                                    // With spanCount 3 and 7 results, nulls follow the 3rd and 6th
                                    // items, when the list sizes are 3 and 7 with the last null at
                                    // index 3; the 7th item gets none because i + 1 equals size.
                                    if ((diff) % spanCount == 0 && i + 1 != size) {
                                        displayedItems.add(null);
                                    }
                                }
                            }else {
                                displayedItems.addAll(wallpapers);
                            }

                            setupAdapter();
                        } else
                            adManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                    } else
                        updateEmptyState();

                    // The progress bar is hidden whichever branch ran above.
                    progressBar.setVisibility(View.GONE);
                }
            }, adManager.getAPIRequest("search_wallpaper", 0, "", orientation, "", AppConfig.searchQuery.replace(" ", "%20"), "", "", "", "", "", "", selectedColor, ""));
            loadTask.execute();
        } else {
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }

    }

    private void updateEmptyState() {
        // Null ad slots count toward this size, but they are only added between real results.
        if (displayedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow turned on in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
