/*
 * Exercises SearchGIFActivity against the test backend. It starts from the query stored in
 * AppConfig.gifSearchQuery, and a submitted query replaces both that field and the grid. Tapping a
 * result opens GIFsDetailsActivity with the result's position, and no match or no network shows
 * the empty view. setUp switches off both kinds of native and interstitial ads before each test,
 * so the counts checked are GIF rows plus the footer.
 */
package com.dravinor.fathandroid;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.model.UserProfile;
import com.dravinor.utils.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchGIFActivityTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        AppConfig.nativeAdEnabled = false;
        AppConfig.facebookNativeAdEnabled = false;
        AppConfig.interstitialAdEnabled = false;
        AppConfig.facebookInterstitialAdEnabled = false;
    }

    /** Opens the search as the GIF screens do: the query in AppConfig.gifSearchQuery, no extras. */
    private static SearchGIFActivity open(String query) {
        AppConfig.gifSearchQuery = query;
        // An empty Intent, because the activity takes its query from AppConfig rather than from
        // extras.
        return Robolectric.buildActivity(SearchGIFActivity.class, new Intent()).setup().get();
    }

    @Test
    public void searchesTheStoredQueryThenASubmittedOne() {
        SearchGIFActivity search = open("night");
        RecyclerView grid = search.findViewById(R.id.rv_wall_by_cat);
        // GIFs 5 and 3 are tagged "night"; the grid adds its footer.
        Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        // Two matching GIFs plus the footer give 3.
        assertEquals(3, grid.getAdapter().getItemCount());
        Toolbar toolbar = search.findViewById(R.id.toolbar_wall_by_cat);
        assertEquals("Search", toolbar.getTitle());
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The search field starts out filled with the stored query.
        assertEquals("night", field.getQuery().toString());

        // A submitted query replaces the results: GIFs 12 and 10 are "funny".
        field.setQuery("funny", true);
        // Submitting writes the new text back into the shared static.
        assertEquals("funny", AppConfig.gifSearchQuery);
        Host.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        // The view holder at position 1 exists only after layout, so the click waits for it.
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_image_view).performClick();

        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it pulled, because getNextStartedActivity
        // removes each intent it returns from Robolectric's queue.
        Host.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        assertEquals(GIFsDetailsActivity.class.getName(), started[0].getComponent().getClassName());
        // The tapped row's position, 1, is passed on as pos.
        assertEquals(1, started[0].getIntExtra("pos", -1));
        StringBuilder ids = new StringBuilder();
        for (UserProfile gif : AppConfig.gifList) {
            ids.append(gif.getId()).append(' ');
        }
        // AppConfig.gifList holds the submitted query's results in grid order: 12, then 10.
        assertEquals("12 10 ", ids.toString());
    }

    @Test
    public void noMatchOrOfflineShowsTheEmptyView() {
        SearchGIFActivity search = open("nothing-tagged-so");
        Host.idleUntil(() -> search.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty_wallcat).getVisibility());
        // The grid is hidden, not just left empty.
        assertEquals(View.GONE, search.findViewById(R.id.rv_wall_by_cat).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next search start offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SearchGIFActivity offline = open("night");
        // No request goes out: the empty list is shown at once.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_empty_wallcat).getVisibility());
    }
}
