/*
 * Covers the favourites screen opened from the drawer. A wallpaper is favourited through the heart
 * on the featured pager, and a GIF is written straight into the cache. Both tabs are checked
 * online and then on a new main screen with no network, and tapping the saved GIF must open
 * details at its position. A second test presses back while a next-page request is pending and
 * then lets it run offline. The helpers open the favourites screen and reach each tab's grid by
 * its pager page.
 */
package com.dravinor.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.fathandroid.GIFsDetailsActivity;
import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.model.UserProfile;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void favouriteWallpapersAndGifsFromServerThenOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager featured = main.findViewById(R.id.infinitViewPager);
        // The featured pager tags each page view by position, so position 0 can be found once the
        // adapter has built it.
        assertTrue(Host.idleUntil(() -> featured.getAdapter() != null && featured.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0") != null));
        // the heart on the first featured wallpaper (1, Nature); a GIF kept as its details heart does
        featured.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0").findViewById(R.id.button_pager_fav).performClick();
        new CacheManager(main).insertGif(new UserProfile("3", "gif_3.gif", "320", "2", "5", "30", "fire,camp,night"));

        ViewPager tabs = favourites(main);
        RecyclerView walls = grid(tabs, 0);
        // More than one child means both the wallpaper row and the footer are laid out.
        assertTrue(Host.idleUntil(() -> walls.getAdapter() != null && walls.getChildCount() > 1));
        assertEquals(2, walls.getAdapter().getItemCount()); // wallpaper 1 from the server and the footer
        assertEquals("Nature", ((TextView) walls.getChildAt(0).findViewById(R.id.tv_wall_cat)).getText().toString());
        tabs.setCurrentItem(1);
        RecyclerView gifs = grid(tabs, 1);
        // Two items: GIF 3 and the footer.
        assertTrue(Host.idleUntil(() -> gifs.getAdapter() != null && gifs.getAdapter().getItemCount() == 2));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A fresh MainActivity with no network has to rebuild both tabs from the cache alone.
        ViewPager offline = favourites(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView cachedWalls = grid(offline, 0);
        assertTrue(Host.idleUntil(() -> cachedWalls.getAdapter() != null && cachedWalls.getAdapter().getItemCount() == 2));
        offline.setCurrentItem(1);
        RecyclerView cachedGifs = grid(offline, 1);
        // The cached favourites keep the same counts as the online lists.
        assertTrue(Host.idleUntil(() -> cachedGifs.getAdapter() != null && cachedGifs.getAdapter().getItemCount() == 2));
        // a tap on the saved GIF opens it
        assertTrue(Host.idleUntil(() -> cachedGifs.findViewHolderForAdapterPosition(0) != null));
        GifFragmentTest.tap(cachedGifs, 0);
        // The tapped position goes out as "pos", and the shared AppConfig.gifList now holds the
        // favourites, so position 0 is GIF 3.
        assertEquals(0, GifFragmentTest.started(GIFsDetailsActivity.class).getIntExtra("pos", -1));
        assertEquals("3", AppConfig.gifList.get(0).getId());
    }

    @Test
    public void aNextPageDueAfterBackRunsOfflineWithoutACrash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new CacheManager(main).insertGif(new UserProfile("3", "gif_3.gif", "320", "2", "5", "30", "fire,camp,night"));
        ViewPager tabs = favourites(main);
        tabs.setCurrentItem(1);
        RecyclerView gifs = grid(tabs, 1);
        // laid out at its end, the grid asks for the next page a second later
        assertTrue(Host.idleUntil(() -> gifs.getChildCount() > 0));
        // Back leaves the favourites screen while the next-page request is still pending.
        main.onBackPressed();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Two seconds is past the one-second delay, so the late request runs after back and with
        // no network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The home title shows the activity survived the late request and is back on home.
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
    }

    private static ViewPager favourites(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly instead of opening the drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_fav));
        // Idling commits the fragment change before the title and the tag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.favourite), main.getSupportActionBar().getTitle());
        // The favourites fragment is added under a tag equal to its title string.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.favourite));
        return fragment.getView().findViewById(R.id.vp_tabs);
    }

    private static RecyclerView grid(ViewPager tabs, int position) {
        // Page 0 holds wallpapers and page 1 holds GIFs. Each page's grid has the id rv_wall.
        return ((Fragment) tabs.getAdapter().instantiateItem(tabs, position)).getView().findViewById(R.id.rv_wall);
    }
}
