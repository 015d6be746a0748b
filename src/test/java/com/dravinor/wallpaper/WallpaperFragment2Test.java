/*
 * Robolectric tests for the wallpaper grid tabs of MainActivity. Each test builds the activity,
 * picks a tab through the bottom navigation and waits with Host.idleUntil until the grid's adapter
 * reaches an expected item count. It then taps colour filters, items or the wall-type button, or
 * goes offline, and checks the grid again. The tests read shared static state directly:
 * MainPager.pager and the AppConfig fields wallpaperList, colorList and colorsEnabled.
 */
package com.dravinor.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.WallPaperDetailsActivity;
import com.dravinor.utils.AppConfig;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFragment2Test {

    /**
     * Runs once before any test in the class; an IOException from Host.backend fails every test.
     */
    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        // AppConfig.colorsEnabled is static, so it is set afresh before each test instead of
        // relying on what an earlier test left.
        AppConfig.colorsEnabled = true;
    }

    @Test
    public void latestTabPagesOnScrollAndFiltersByColour() {
        MainActivity main = home();
        View page = tab(main, R.id.nav_bottom_latest, 1);
        RecyclerView grid = page.findViewById(R.id.rv_wall);
        // 12 portrait wallpapers: a first page of 10 (+ the footer), the rest when scrolled to the end
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11));
        // Position 10 is the footer of the 11 items, so the end of the list comes into view; 10
        // rows, the 2 further rows and the footer make 13.
        grid.scrollToPosition(10);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 13));

        // red (colour 1): portrait wallpapers 26, 22, 12, 4
        Host.tap(page.findViewById(R.id.rv_wall_colors), 0);
        page.findViewById(R.id.button_colors_go).performClick();
        // 4 red wallpapers plus the footer.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 5));
        assertEquals("Space", category(grid, 0));
        // a tap opens the second of the four red ones
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_image_view).performClick();
        // The intent that was started carries the adapter position tapped, not the wallpaper id.
        assertEquals(1, GifFragmentTest.started(WallPaperDetailsActivity.class).getIntExtra("pos", -1));
        // After the filter, the shared list holds only the four red wallpapers, not the 12 loaded
        // before.
        assertEquals(4, AppConfig.wallpaperList.size());

        // after a wall-type change the strip still ticks the colour sent, and a tap ticks once
        MainPager.pager.setCurrentItem(0);
        main.findViewById(R.id.fab_wallType).performClick();
        // colorList becoming non-empty is taken as the sign that the home load has finished.
        assertTrue(Host.idleUntil(() -> AppConfig.colorList.size() > 0)); // home reloaded
        RecyclerView colours = tab(main, R.id.nav_bottom_latest, 1).findViewById(R.id.rv_wall_colors);
        // Colour 0, the one filtered on before the change, must still show its tick.
        assertTrue(Host.idleUntil(() -> ticked(colours, 0)));
        Host.tap(colours, 1);
        assertTrue(Host.idleUntil(() -> ticked(colours, 1)));
    }

    @Test
    public void popularTabOfflineShowsCachedRowsByViewsAndFilters() {
        home(); // the home load caches the portrait latest and popular rows
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection, so the activity
        // built next runs offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(main, R.id.nav_bottom_popular, 3);
        RecyclerView grid = page.findViewById(R.id.rv_wall);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 2));
        // The 12 cached portrait rows plus the footer, shown at once rather than as a page of 10.
        assertEquals(13, grid.getAdapter().getItemCount());
        // most viewed first: 23 (Space, 480), 9 (City, 390), 1 (Nature, 340)
        assertEquals("Space", category(grid, 0));
        assertEquals("City", category(grid, 1));
        assertEquals("Nature", category(grid, 2));

        Host.tap(page.findViewById(R.id.rv_wall_colors), 0);
        page.findViewById(R.id.button_colors_go).performClick();
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 5));

        // after a wall-type change the tab reloads: no landscape rows are cached
        MainPager.pager.setCurrentItem(0);
        main.findViewById(R.id.fab_wallType).performClick();
        tab(main, R.id.nav_bottom_popular, 3);
        // Only the footer is left, since nothing is cached for the new wall type.
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 1));
    }

    @Test
    public void aNextPageDueAfterTheScreenHasGoneRunsOfflineWithoutACrash() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = tab(screen.get(), R.id.nav_bottom_latest, 1).findViewById(R.id.rv_wall);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11));
        // 10000 pixels reaches the end of the grid whatever the row height is.
        grid.scrollBy(0, 10000); // at the end, the next page is asked for a second later
        // The activity is destroyed before the delayed page request fires.
        screen.pause().stop().destroy();
        shadowOf((ConnectivityManager) screen.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Advances the main looper past the one-second delay, so the request runs after destroy
        // and with no network; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isDestroyed());
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home screen's latest strip has laid out at least one row.
        assertTrue(Host.idleUntil(() -> {
            RecyclerView latest = main.findViewById(R.id.rv_home_latest);
            return latest != null && latest.getChildCount() > 0;
        }));
        return main;
    }

    private static View tab(MainActivity main, int item, int position) {
        ((BottomNavigationView) main.findViewById(R.id.navigation_bottom)).setSelectedItemId(item);
        // Checks that the bottom navigation item maps to the expected pager page.
        assertEquals(position, MainPager.pager.getCurrentItem());
        // The cast requires the fragments at positions 1 and 3 to be WallpaperFragment2.
        return ((WallpaperFragment2) MainPager.pager.getAdapter().instantiateItem(MainPager.pager, position)).getView();
    }

    private static String category(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, so only
        // visible rows can be read.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_wall_cat)).getText().toString();
    }

    private static boolean ticked(RecyclerView colours, int position) {
        RecyclerView.ViewHolder holder = colours.findViewHolderForAdapterPosition(position);
        // A holder that is not laid out yet counts as not ticked, so idleUntil keeps waiting
        // instead of failing.
        return holder != null && holder.itemView.findViewById(R.id.iv_color_tick).getVisibility() == View.VISIBLE;
    }
}
