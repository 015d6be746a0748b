/*
 * Covers the GIF screen reached from the drawer: its three sort tabs, paging of the latest and
 * most viewed lists, and opening details at the tapped position. It also covers the offline
 * fallback to saved GIFs, a page request that fires after back, an empty first page, and the
 * adapter's view type at large positions. openGifTab, tap and started are public static so other
 * tests can reuse them. started drains Robolectric's queue of started activities. Native ads are
 * turned off where counts matter, so a grid holds GIFs plus one loading footer.
 */
package com.dravinor.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.adapter.WallpaperAdapter;
import com.dravinor.fathandroid.GIFsDetailsActivity;
import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.model.UserProfile;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.Replies;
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
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GifFragmentTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    /** The GIF tab of the given sort (0 latest) inside the GIF screen that the drawer opened. */
    public static RecyclerView openGifTab(MainActivity main, int sort) {
        // Waits for the home fragment before using the drawer, so the GIF screen opens on a fully
        // started main screen.
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home)) != null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the same handler as a tap on the drawer's GIF item.
        drawer.getMenu().performIdentifierAction(R.id.nav_gif, 0);
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.gifs)) != null);
        return tab(main, sort);
    }

    private static RecyclerView tab(MainActivity main, int sort) {
        Fragment gifs = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.gifs));
        for (Fragment page : gifs.getChildFragmentManager().getFragments()) {
            // Each tab page carries its sort index in the "pos" argument, and tabs are matched by
            // that value, not by fragment order.
            if (page.getArguments().getInt("pos") == sort) {
                return page.getView().findViewById(R.id.rv_wall);
            }
        }
        // Reached when no child page has the requested sort, which fails the test.
        throw new AssertionError("no GIF tab " + sort);
    }

    public static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.my_image_view).performClick();
    }

    /** The next activity the app starts of the given class, waited for; null if none is started. */
    public static Intent started(Class<?> type) {
        // A one-slot array is used because the lambda cannot assign a local variable. It stays
        // null if the wait ends without a match.
        Intent[] found = new Intent[1];
        Host.idleUntil(() -> {
            Intent next;
            // Intents for other classes are taken off the queue and dropped, so each call consumes
            // the queue up to the first match.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void gifTabsShowLatestPagedAndOpenDetails() {
        // With native ads off, no ad slots enter the item counts below.
        AppConfig.nativeAdEnabled = false;
        AppConfig.facebookNativeAdEnabled = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openGifTab(main, 0);

        assertEquals("GIFs", main.getSupportActionBar().getTitle());
        ViewPager tabs = main.findViewById(R.id.vp_tabs);
        assertEquals("Latest Popular Top Rated", tabs.getAdapter().getPageTitle(0) + " "
                + tabs.getAdapter().getPageTitle(1) + " " + tabs.getAdapter().getPageTitle(2));
        // First page: the 10 newest GIFs plus the loading footer.
        Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11);
        // The wait itself is not asserted, so this line is what fails if the first page never
        // arrives.
        assertEquals(11, grid.getAdapter().getItemCount());

        // Scrolling to the end loads the second page (the last 2 of the 12).
        grid.scrollToPosition(10);
        // 13 is 12 GIFs plus the footer; the second page added the last 2.
        Host.idleUntil(() -> grid.getAdapter().getItemCount() == 13);
        assertEquals(13, grid.getAdapter().getItemCount());

        grid.scrollToPosition(11);
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(11) != null);
        // Position 11 is the oldest, GIF 1, because the list runs newest first.
        tap(grid, 11);
        Intent started = started(GIFsDetailsActivity.class);
        assertNotNull(started);
        assertEquals(11, started.getIntExtra("pos", -1));
        StringBuilder ids = new StringBuilder();
        for (UserProfile gif : AppConfig.gifList) {
            ids.append(gif.getId()).append(' ');
        }
        // The shared list handed to details holds all 12 loaded GIFs in the grid's order, not just
        // the visible ones.
        assertEquals("12 11 10 9 8 7 6 5 4 3 2 1 ", ids.toString());

        // Latest's empty last page ends its own paging only.
        grid.scrollToPosition(12);
        // The footer's progress bar turning GONE shows that latest received an empty page and
        // stopped paging.
        assertTrue(Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(12) != null
                && grid.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.progressBar).getVisibility() == View.GONE));

        // The most viewed tab loads when shown: GIF 10 (520 views) first; it pages on to its end.
        tabs.setCurrentItem(1);
        // Tab 1 is the most viewed sort.
        RecyclerView viewed = tab(main, 1);
        Host.idleUntil(() -> viewed.getAdapter() != null && viewed.findViewHolderForAdapterPosition(0) != null);
        tap(viewed, 0);
        assertNotNull(started(GIFsDetailsActivity.class));
        // GIF 10 is first in this tab and therefore first in the list passed to details.
        assertEquals("10", AppConfig.gifList.get(0).getId());
        viewed.scrollToPosition(10);
        // This tab still pages to 12 GIFs plus the footer, so ending latest's paging did not stop
        // it.
        assertTrue(Host.idleUntil(() -> viewed.getAdapter().getItemCount() == 13));

        // Offline the tab shows the saved GIFs, and a tap opens the one tapped.
        new CacheManager(main).insertGif(new UserProfile("3", "gif_3.gif", "320", "2", "5", "30", "fire,camp,night"));
        // With no active network, the next main screen's GIF tab reads the cache.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView saved = openGifTab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
        Host.idleUntil(() -> saved.findViewHolderForAdapterPosition(0) != null);
        tap(saved, 0);
        Intent offline = started(GIFsDetailsActivity.class);
        assertEquals(0, offline.getIntExtra("pos", -1));
        // Starting details from that intent checks that it opens offline with the saved list in
        // place.
        Robolectric.buildActivity(GIFsDetailsActivity.class, offline).setup();
        assertEquals("3", AppConfig.gifList.get(0).getId());
    }

    @Test
    public void aNextPageDueAfterBackRunsOfflineWithoutACrash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openGifTab(main, 0);
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 11));
        grid.scrollBy(0, 10000); // at the end, the next page is asked for half a second later
        // Back is pressed before that half second has passed.
        main.onBackPressed();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // One second lets the delayed request run after back with no network. The home title shows
        // nothing crashed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyText() throws IOException {
        // Replies swaps the get_latest_gif reply for an empty list. Closing it when the block ends
        // points the app back at the backend.
        try (Replies empty = new Replies("get_latest_gif", reply -> "{\"HD_WALLPAPER\":[]}")) {
            RecyclerView grid = openGifTab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
            // The empty text lives in the grid's parent view, not in the grid.
            View page = (View) grid.getParent();
            assertTrue(Host.idleUntil(() -> page.findViewById(R.id.tv_empty_wall).getVisibility() == View.VISIBLE));
        }
    }

    @Test
    public void aGifPastTheThousandthShowsAsAGif() {
        ArrayList<UserProfile> gifs = new ArrayList<>();
        // Ids run from 0 to 1000, giving 1001 GIFs, so position 1000 lies past the thousandth.
        for (int i = 0; i <= 1000; i++) {
            gifs.add(new UserProfile("" + i, "gif_1.gif", "0", "0", "0", "", ""));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter is built directly with a no-op tap listener, since creating one holder needs
        // no grid.
        WallpaperAdapter adapter = new WallpaperAdapter(main, gifs, index -> { });
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), adapter.getItemViewType(1000));
        // The holder created for that position's view type contains the GIF image view.
        assertNotNull(holder.itemView.findViewById(R.id.my_image_view));
    }
}
