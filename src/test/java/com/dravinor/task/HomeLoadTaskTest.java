/*
 * Runs HomeLoadTask on a get_home request for the Square orientation. It checks both the lists
 * handed to the LibraryCallback and the sections written through CacheManager. A second run uses
 * an unsigned request, whose reply is a status record. That run must give "false", five empty
 * lists and cleared cached sections, which means the task empties the cache even when nothing
 * parses.
 */
package com.dravinor.task;

import com.dravinor.callback.LibraryCallback;
import com.dravinor.fathandroid.Host;
import com.dravinor.model.BannerItem;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.RequestSigner;
import com.dravinor.utils.WallpaperApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeLoadTaskTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Test
    public void homeSectionsAreCachedAndAStatusRecordLeavesThemEmpty() {
        // The cache is read through a separate CacheManager on the same application context, so it
        // sees what the task stored.
        CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
        Object[] r = run(new WallpaperApi(RuntimeEnvironment.getApplication()).getAPIRequest("get_home", 0, "", "Square",
                "", "", "", "", "", "", "", "", "", ""));
        assertEquals("true", r[0]);
        assertEquals(3, ((ArrayList<?>) r[1]).size()); // square featured 28, 25, 14
        // Slot 4 holds the categories, given to the callback as BannerItem entries.
        assertEquals(4, ((ArrayList<?>) r[4]).size());
        assertEquals(3, cache.getSortedWallpapers("featured", "", "Square", "").size());
        assertEquals(8, cache.getSortedWallpapers("latest", "", "Square", "").size()); // latest and popular
        // Cached colors match the category colors list the reply carries.
        assertEquals(6, cache.getColors().size());

        // a status record where the sections object belongs: nothing parsed, the cached sections cleared
        r = run(new FormBody.Builder().add("data", RequestSigner.base64Encode("{\"method_name\":\"get_home\"}")).build());
        assertEquals("false", r[0]);
        // Slots 1 to 5 cover every list the callback receives, so none keeps items from the first
        // run.
        for (int i = 1; i <= 5; i++) {
            assertTrue(((ArrayList<?>) r[i]).isEmpty());
        }
        assertTrue(cache.getSortedWallpapers("featured", "", "Square", "").isEmpty());
        assertTrue(cache.getSortedWallpapers("latest", "", "Square", "").isEmpty());
        assertTrue(cache.getColors().isEmpty());
    }

    private static Object[] run(RequestBody body) {
        Object[] result = new Object[6];
        new HomeLoadTask(RuntimeEnvironment.getApplication(), new LibraryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest,
                                 ArrayList<Wallpaper> popular, ArrayList<BannerItem> categories, ArrayList<CategoryItem> colors) {
                result[1] = featured;
                result[2] = latest;
                result[3] = popular;
                result[4] = categories;
                result[5] = colors;
                // Success is stored last, because run() waits on slot 0: once it is set, the lists
                // are already in place.
                result[0] = success;
            }
        }, body).execute();
        // idleUntil returns whether the condition was met, so a callback that never fires fails
        // here instead of returning nulls.
        assertTrue(Host.idleUntil(() -> result[0] != null));
        return result;
    }
}
