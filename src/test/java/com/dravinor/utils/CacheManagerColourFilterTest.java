/*
 * Checks the wallpaper cache under Robolectric. Wallpapers go into the "latest", "catlist" and
 * recent stores and are read back through the sorted, category and recent queries. The tests cover
 * the wall-type filter, the comma-separated colour filter, the size and order of the recent store,
 * and whether colours survive storage. Each test instance builds its own cache from the
 * Robolectric application, and two private helpers build wallpapers and turn results into id
 * lists.
 */
package com.dravinor.utils;

import com.dravinor.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerColourFilterTest {

    private final CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());

    @Test
    public void colourFilterKeepsWallpapersWithAnyChosenColourOfTheWallType() {
        cache.insertWallpaper(wall("1", "Portrait", "3,4", "340"), "latest");
        cache.insertWallpaper(wall("4", "Portrait", "1,4", "180"), "latest");
        cache.insertWallpaper(wall("7", "Portrait", "2,6", "150"), "latest");
        cache.insertWallpaper(wall("2", "Landscape", "4", "210"), "latest");
        // An empty colour applies no colour filter. Landscape wallpaper 2 is dropped by type, and
        // the rest come back by views, 340, 180 and 150, giving 1, 4, 7.
        assertEquals("[1, 4, 7]", ids(cache.getSortedWallpapers("latest", "views", "Portrait", "")));
        assertEquals("[1, 4]", ids(cache.getSortedWallpapers("latest", "views", "Portrait", "4")));
        // Holding any one chosen colour is enough: 4 holds 1 and 7 holds 2, while 1, with colours
        // 3 and 4, holds neither.
        assertEquals("[4, 7]", ids(cache.getSortedWallpapers("latest", "views", "Portrait", "1,2")));
        // No portrait wallpaper holds colour 5, so the result is the empty list "[]".
        assertEquals("[]", ids(cache.getSortedWallpapers("latest", "views", "Portrait", "5")));
        // the "4" of "14" is no match
        cache.insertWallpaper(wall("9", "Portrait", "14", "90"), "latest");
        assertEquals("[1, 4]", ids(cache.getSortedWallpapers("latest", "views", "Portrait", "4")));
    }

    @Test
    public void recentKeepsTwentyOneNewestFirstAndLimitsBeforeTheColourFilter() {
        for (int i = 1; i <= 25; i++) {
            // Odd ids get colour 1 and even ids colour 2, so the colour filter below can split
            // them by parity.
            cache.insertRecent(wall(String.valueOf(i), "Portrait", i % 2 == 0 ? "2" : "1", "10"));
        }
        // 25 rows are inserted, but only 21 come back despite a limit of 100, so the recent store
        // itself keeps 21.
        assertEquals(21, cache.getRecentWallpapers("Portrait", "", "100").size());
        assertEquals("[25, 24, 23]", ids(cache.getRecentWallpapers("Portrait", "", "3")));
        cache.insertRecent(wall("23", "Portrait", "1", "10")); // viewed again: first
        // The first three rows are now 23, 25 and 24. Only even ids carry colour 2, so of those
        // three just 24 passes the filtered query that follows.
        assertEquals("[23, 25, 24]", ids(cache.getRecentWallpapers("Portrait", "", "3")));
        // the limit counts rows before the colour filter
        assertEquals("[24]", ids(cache.getRecentWallpapers("Portrait", "2", "3")));
        // The recent rows are all Portrait, so a Landscape query finds none.
        assertEquals("[]", ids(cache.getRecentWallpapers("Landscape", "", "10")));
    }

    @Test
    public void cachedWallpapersKeepTheirColours() {
        Wallpaper wall = wall("3", "Portrait", "2,5", "10");
        cache.insertWallpaper(wall, "latest");
        cache.insertWallpaper(wall, "catlist");
        cache.insertRecent(wall);
        assertEquals("2,5", cache.getSortedWallpapers("latest", "", "Portrait", "5").get(0).getColors());
        // The category query finds the same wallpaper inserted under "catlist", so all three
        // stores keep the colour string as given.
        assertEquals("2,5", cache.getCatWallpapers("1", "Portrait", "").get(0).getColors());
        assertEquals("2,5", cache.getRecentWallpapers("Portrait", "2", "10").get(0).getColors());
    }

    /**
     * Only id, type, colours and views vary between test wallpapers, and the image and thumbnail
     * URLs are derived from the id.
     */
    private static Wallpaper wall(String id, String type, String colors, String views) {
        return new Wallpaper(id, "1", "Nature", "http://h/wall_" + id + ".png", "http://h/wall_" + id + "_thumb.png",
                colors, views, "0", "0", "0", "tag", type);
    }

    /**
     * Uses List.toString, so the expected strings put ", " between ids and read "[]" when nothing
     * matches.
     */
    private static String ids(List<Wallpaper> walls) {
        List<String> ids = new ArrayList<>();
        for (Wallpaper w : walls) ids.add(w.getId());
        return ids.toString();
    }
}
