/*
 * Drives the main screen's home page: its rows for the seed, and the floating button that cycles
 * the wall type through portrait, landscape and square, with a hint naming the next type. It also
 * covers the see-all buttons that move the main pager, the toolbar search, the recent row filled
 * by opening details, and closing home before its hint shows. The private helpers read list sizes,
 * thumbnail shape and the ShowcaseView hint. Each returns a marker value while its view is not
 * there yet, so it can be polled through Host.idleUntil.
 */
package com.dravinor.wallpaper;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.SearchWallActivity;
import com.dravinor.fathandroid.WallPaperDetailsActivity;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.DeviceHelper;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void homeShowsRowsTogglesWallTypeWithHintAndOpensScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // -1 means the first latest thumbnail is taller than it is wide: the portrait layout.
        assertTrue(Host.idleUntil(() -> shape(main) == -1));
        // portrait seed: 4 featured, a page of 10 latest and popular, 4 categories, no recent yet
        assertEquals(4, ((ViewPager) main.findViewById(R.id.infinitViewPager)).getAdapter().getCount());
        assertEquals(10, count(main, R.id.rv_home_latest));
        assertEquals(10, count(main, R.id.rv_home_popular));
        assertEquals(4, count(main, R.id.rv_home_cat));
        // The recent row stays hidden because nothing has been opened in details yet.
        assertEquals(View.GONE, main.findViewById(R.id.ll_recent).getVisibility());

        // the hint names the type a tap switches to
        assertTrue(Host.idleUntil(() -> showcase(main.getWindow().getDecorView()) != null));
        // The hint names landscape because portrait is current and a tap moves to landscape next.
        assertEquals(main.getString(R.string.click_chage_landscape), hint(main));

        // portrait -> landscape (wide thumbnails) -> square (8 walls, 3 featured) -> portrait
        main.findViewById(R.id.fab_wallType).performClick();
        // 1 means thumbnails are now wider than tall, and the stored wall type reads Landscape.
        assertTrue(Host.idleUntil(() -> shape(main) == 1));
        assertEquals("Landscape", new DeviceHelper(main).getWallType());
        main.findViewById(R.id.fab_wallType).performClick();
        // 0 means square thumbnails; the square seed has 8 latest wallpapers and 3 featured ones.
        assertTrue(Host.idleUntil(() -> shape(main) == 0));
        assertEquals(8, count(main, R.id.rv_home_latest));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.infinitViewPager)).getAdapter().getCount());
        assertEquals("Square", new DeviceHelper(main).getWallType());
        main.findViewById(R.id.fab_wallType).performClick();
        assertTrue(Host.idleUntil(() -> shape(main) == -1));
        // two quick taps (to landscape, then square) show the square rows alone
        main.findViewById(R.id.fab_wallType).performClick();
        main.findViewById(R.id.fab_wallType).performClick();
        // Waiting on both shape and count confirms that the square rows are on screen, not the
        // landscape rows from the first of the two taps.
        assertTrue(Host.idleUntil(() -> shape(main) == 0 && count(main, R.id.rv_home_latest) == 8));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.infinitViewPager)).getAdapter().getCount());

        main.findViewById(R.id.button_popular_all).performClick();
        // Popular is page 3 of the main pager, categories page 2 and latest page 1, while page 0
        // is home.
        assertEquals(3, MainPager.pager.getCurrentItem());
        assertEquals(main.getString(R.string.popular), main.getSupportActionBar().getTitle());
        main.findViewById(R.id.button_cat_all).performClick();
        assertEquals(2, MainPager.pager.getCurrentItem());
        main.findViewById(R.id.button_latest_all).performClick();
        assertEquals(1, MainPager.pager.getCurrentItem());
        assertEquals(main.getString(R.string.latest), main.getSupportActionBar().getTitle());

        MainPager.pager.setCurrentItem(0);
        // Idling lets the move back to home finish before the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("night", true);
        // Submitting the query with true starts the search screen, and the query is kept in
        // AppConfig.searchQuery.
        Activity search = Host.next();
        assertTrue(search instanceof SearchWallActivity);
        assertEquals("night", AppConfig.searchQuery);
    }

    @Test
    public void recentAllShowsWallpapersViewedInDetails() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> shape(first) == -1));
        // latest portrait row starts 29, 26: view both in details
        for (int i = 0; i < 2; i++) {
            RecyclerView latest = first.findViewById(R.id.rv_home_latest);
            // Opening details is what records a wallpaper as recent, as the second main screen
            // below shows.
            latest.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_home_wall).performClick();
            assertTrue(Host.next() instanceof WallPaperDetailsActivity);
        }

        // A second MainActivity reloads home, so the recent row is read again from storage.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> count(main, R.id.rv_home_recent) == 2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_recent).getVisibility());
        main.findViewById(R.id.button_recent_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.recent_wallpaper), main.getSupportActionBar().getTitle());
        Fragment recent = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.recent_wallpaper));
        RecyclerView grid = recent.getView().findViewById(R.id.rv_wall);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0));
        assertEquals(3, grid.getAdapter().getItemCount()); // two wallpapers and the footer
        // the last viewed comes first, and opens in details
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_image_view).performClick();
        // Views are read before details opens, so the check below counts both the opening and the
        // return to this wallpaper.
        int views = Integer.parseInt(AppConfig.wallpaperList.get(0).getTotalViews());
        Activity details = Host.next();
        assertTrue(details instanceof WallPaperDetailsActivity);
        // 26, viewed last, comes first, and details receives only the two recent wallpapers.
        assertEquals("26", AppConfig.wallpaperList.get(0).getId());
        assertEquals(2, AppConfig.wallpaperList.size());

        // swiping to the last and back: the first's second view is counted after any page request
        ViewPager pager = details.findViewById(R.id.vp_wall_details);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // views + 2: one view for opening details on it and one for swiping back to it.
        assertTrue(Host.idleUntil(() -> Integer.parseInt(AppConfig.wallpaperList.get(0).getTotalViews()) == views + 2));
        assertEquals("the recent list loads no more", 2, AppConfig.wallpaperList.size());
    }

    @Test
    public void closingHomeBeforeItsHintIsDue() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.idleUntil(() -> shape(controller.get()) == -1));
        // The activity is destroyed before the hint's delay runs out. The three idle seconds let
        // that delay fall due, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static int count(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Returns -1 until both the list and its adapter exist, so a wait for a real count cannot
        // match too early.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Sign of width - height of the first thumbnail in the latest row. */
    private static int shape(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_home_latest);
        // Returns -2 when the row is missing or empty, a value no wait in these tests expects.
        if (list == null || list.getChildCount() == 0) return -2;
        ViewGroup.LayoutParams size = list.getChildAt(0).findViewById(R.id.iv_home_wall).getLayoutParams();
        // For example, 200 wide and 300 high gives -1, the portrait shape.
        return Integer.signum(size.width - size.height);
    }

    private static ShowcaseView showcase(View view) {
        // Depth-first search from the given view; the first ShowcaseView found is returned.
        if (view instanceof ShowcaseView) return (ShowcaseView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = showcase(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String hint(Activity activity) {
        // textDrawer and textString are private fields of the library's ShowcaseView, read through
        // Robolectric's ReflectionHelpers.
        Object drawer = ReflectionHelpers.getField(showcase(activity.getWindow().getDecorView()), "textDrawer");
        Object text = ReflectionHelpers.getField(drawer, "textString");
        // String.valueOf yields "null" rather than throwing when no text is set.
        return String.valueOf(text);
    }
}
