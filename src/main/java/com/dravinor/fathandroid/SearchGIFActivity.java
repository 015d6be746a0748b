/*
 * Shows GIF search results in a three-column grid for the query held in AppConfig.gifSearchQuery,
 * and runs the search again each time a new query is submitted from the toolbar search box.
 * onCreate sets up the views and a WallpaperApi helper, then calls loadSearchResults. That method
 * fills gifs with the plain results and displayedItems with the same results plus null ad slots,
 * then setupAdapter binds displayedItems to the grid. The adapter forwards selected positions to
 * adManager.showInterAd, and the MessageCallback handed to WallpaperApi copies gifs into
 * AppConfig.gifList and opens GIFsDetailsActivity.
 */
package com.dravinor.fathandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import com.dravinor.adapter.WallpaperAdapter;
import com.dravinor.callback.IndexCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.callback.ProfileListCallback;
import com.dravinor.model.UserProfile;
import com.dravinor.task.GifSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchGIFActivity extends AppCompatActivity {
    Toolbar toolbar;
    GifSearchTask searchTask;
    WallpaperApi adManager;

    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    TextView emptyView;
    /**
     * gifs keeps the results in server order with no gaps, while displayedItems is what the grid
     * shows and can also hold null ad slots, so indexes in the two lists stop matching after the
     * first slot.
     */
    ArrayList<UserProfile> gifs,displayedItems;

    MessageCallback callback;

    RelativeLayout colorsLayout;
    /**
     * Number of results between two ad slots; it stays 0 when neither native ad flag is set, and
     * the interleaving loop runs only when one is set because it takes a remainder by this value.
     */
    private int spanCount=0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds a new WallpaperAdapter over displayedItems on every call and wraps it so items scale
     * in over 500 ms with a slight overshoot, only the first time each position is shown;
     * updateEmptyState then chooses between the grid and the empty text.
     */
    public void setupAdapter() {
        adapter = new WallpaperAdapter(SearchGIFActivity.this, displayedItems, new IndexCallback() {
            @Override
            public void onIndexSelected(int position) {
                adManager.showInterAd(position,"");
            }
        });
        AnimationAdapter scaleInAdapter = new ScaleInAnimationAdapter(adapter);
        scaleInAdapter.setFirstOnly(true);
        scaleInAdapter.setDuration(500);
        scaleInAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        recyclerView.setAdapter(scaleInAdapter);
        updateEmptyState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);
        // When both ad flags are on, the in-house native ad interval wins over the Facebook one.
        if (AppConfig.nativeAdEnabled)
            spanCount = AppConfig.nativeAdInterval;
        else if(AppConfig.facebookNativeAdEnabled )
            spanCount = AppConfig.facebookNativeAdInterval;

        callback = new MessageCallback() {
            @Override
            public void onMessage(int position, String message) {
                // The grid position counts null ad slots, so indexInList converts it against gifs,
                // which has none, to get the index passed on as "pos".
                int pos=adapter.indexInList(position,gifs);
                Intent i = new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class);
                i.putExtra("pos", pos );
                // The shared list is emptied and refilled, so it always holds just this search's
                // results when the details screen starts.
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(gifs);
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
        gifs = new ArrayList<>();

        progressBar = findViewById(R.id.pb_wallcat);
        emptyView = findViewById(R.id.tv_empty_wallcat);
        colorsLayout = findViewById(R.id.layout_colors);
        // The shared layout has a colour filter row that this screen does not use.
        colorsLayout.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types from 1000 up take the whole row
                return (adapter.getItemViewType(position) >= 1000) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The first load uses whatever AppConfig.gifSearchQuery already holds.
        loadSearchResults();

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is stored in AppConfig before reloading, because loadSearchResults and the
            // search box both read it from there.
            AppConfig.gifSearchQuery = query;
            loadSearchResults();

            // Returning true marks the submit as handled here, so SearchView takes no default
            // action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false lets typing go on normally without starting a search on each
            // keystroke.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Expanding the item opens the search box straight away, and setQuery with false fills in
        // the current query without submitting it.
        searchMenuItem.expandActionView();
        searchView.setQuery(AppConfig.gifSearchQuery, false);
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The adapter is null if setupAdapter never ran, for example when the activity closes
        // before any result arrives.
        if (adapter != null)
            adapter.destroyAds();
        super.onDestroy();
    }


    private void loadSearchResults() {
        // Without a network, no request is made and the grid is rebound to whatever displayedItems
        // already holds, which on the first load is empty and so shows the empty text.
        if (adManager.isNetworkAvailable()) {

            // Only spaces in the query are encoded, as %20; all other characters go to
            // getAPIRequest unchanged.
            searchTask = new GifSearchTask(new ProfileListCallback() {
                @Override
                public void onStart() {
                    // Both lists are cleared before the new results arrive, and the grid and empty
                    // text stay hidden while the progress bar shows.
                    displayedItems.clear();
                    gifs.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String result, String resultCode, String message, ArrayList<UserProfile> foundGifs, int size) {
                    // Only a result of "1" fills the grid; any other value shows the empty text
                    // for whatever displayedItems holds, which onStart has just cleared.
                    if (result.equals("1")) {
                        // "-1" in the second field leads to an error dialog, and message is passed
                        // to it as the message.
                        if (!resultCode.equals("-1")) {

                            gifs.addAll(foundGifs);

                            if (AppConfig.nativeAdEnabled || AppConfig.facebookNativeAdEnabled ) {
                                // a null entry after every spanCount items marks a full-width slot
                                for (int i = 0; i < foundGifs.size(); i++) {
                                    displayedItems.add(foundGifs.get(i));
                                    int lastSlot;
                                    // If no slot has been added yet, lastIndexOf returns -1, so
                                    // diff equals the whole list size.
                                    lastSlot= displayedItems.lastIndexOf(null);
                                    int diff = displayedItems.size() - (lastSlot + 1);
                                    // Example with spanCount 6 and 14 results: a null is added
                                    // after the 6th item (diff 6), and another after the 12th
                                    // item, when the list is 13 long and the last null is at index
                                    // 6; the last two items get none, and a 12th and final item
                                    // would also get none because i + 1 equals size.
                                    if ((diff) % spanCount == 0 && i + 1 != size) {
                                        displayedItems.add(null);
                                    }
                                }
                            }else {
                                displayedItems.addAll(foundGifs);
                            }

                            setupAdapter();
                        } else
                            adManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                    } else
                        updateEmptyState();

                    // This runs for every outcome; after the error dialog, the grid and empty text
                    // both stay hidden as onStart left them.
                    progressBar.setVisibility(View.GONE);
                }
            }, adManager.getAPIRequest("search_gif", 0, "", "", "", AppConfig.gifSearchQuery.replace(" ", "%20"), "", "", "", "", "", "", "", ""));
            searchTask.execute();
        } else  {
            setupAdapter();
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    private void updateEmptyState() {
        // Null ad slots count as items here, though they only appear together with real results.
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
            case android.R.id.home:
                // The home entry is the up arrow turned on in onCreate, and it acts like the back
                // button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
