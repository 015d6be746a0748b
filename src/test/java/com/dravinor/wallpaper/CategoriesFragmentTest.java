/*
 * Opens the categories page of the main screen through the bottom navigation. It then checks the
 * category list, the toolbar search filter, and that tapping a category shows its wallpapers in a
 * fragment tagged with the category name. Host.backend runs once for the class and Host.providers
 * before each test. Every asynchronous step is waited on with Host.idleUntil.
 */
package com.dravinor.wallpaper;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void categoriesListFilterByTextAndOpenOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainPager.pager is a static field, so the main pager's pages can only be reached once
        // home has set it.
        assertTrue(Host.idleUntil(() -> MainPager.pager != null && main.findViewById(R.id.rv_home_latest) != null));
        ((BottomNavigationView) main.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.nav_bottom_cat);
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        // Page 2 of the main pager holds the categories fragment. instantiateItem returns that
        // page's fragment, so its view can be searched.
        View page = ((Fragment) MainPager.pager.getAdapter().instantiateItem(MainPager.pager, 2)).getView();
        RecyclerView list = page.findViewById(R.id.rv_cat);
        // Four children, one row per category in the seed.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 4));
        assertEquals("Items (3)", text(list, 3, R.id.tv_cat_number)); // Space: 3 portrait wallpapers

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("CI", false);
        // The query "CI" matches "City" regardless of case, leaving a single category.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("City", text(list, 0, R.id.tv_cat_title));

        Host.tap(list, 0);
        // Idling runs the queued fragment transaction before the title and the tag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("City", main.getSupportActionBar().getTitle());
        // The category fragment is added under its category name as tag.
        Fragment city = main.getSupportFragmentManager().findFragmentByTag("City");
        assertTrue(city instanceof CategoryWallsFragment);
        RecyclerView grid = city.getView().findViewById(R.id.rv_wall);
        // portrait City wallpapers 15, 12, 9 and the footer
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4));
    }

    /**
     * Waits until the row at that position is bound before reading its text, because a
     * RecyclerView creates view holders only after layout.
     */
    private static String text(RecyclerView list, int position, int id) {
        assertTrue(Host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
