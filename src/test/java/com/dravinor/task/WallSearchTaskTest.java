/*
 * Runs WallSearchTask on get_latest and get_category requests and checks the values handed to its
 * AnimeListCallback: success, code, message, the wallpaper list and the total. run() keeps all
 * five in an array and stores success last, because waiting on that slot means the others are
 * already set.
 */
package com.dravinor.task;

import com.dravinor.callback.AnimeListCallback;
import com.dravinor.fathandroid.Host;
import com.dravinor.model.Wallpaper;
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
public class WallSearchTaskTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Test
    public void pageCarriesTheTotal() {
        // Page 2 of the portrait latest list, which holds 12 wallpapers.
        Object[] r = run(new WallpaperApi(RuntimeEnvironment.getApplication()).getAPIRequest("get_latest", 2, "", "Portrait",
                "", "", "", "", "", "", "", "", "", ""));
        assertEquals("1", r[0]);
        assertEquals("0", r[1]); // no status record
        assertEquals(2, ((ArrayList<?>) r[3]).size()); // portrait 12 = 10 + 2
        assertEquals("1", ((Wallpaper) ((ArrayList<?>) r[3]).get(1)).getId()); // ids 29 ... 7 | 4, 1
        // The total is the full count for the orientation, 12, not the 2 on this page.
        assertEquals(12, r[4]);
    }

    @Test
    public void statusRecordAndEntriesMissingKeys() {
        // an unsigned request: the reply is a status record, no wallpapers, no total
        Object[] r = run(new FormBody.Builder().add("data", RequestSigner.base64Encode("{\"method_name\":\"get_latest\"}")).build());
        // Success is still "1" here; the refusal shows only in the code and the message.
        assertEquals("1", r[0]);
        assertEquals("-1", r[1]);
        assertEquals("Unauthorized access!", r[2]);
        assertTrue(((ArrayList<?>) r[3]).isEmpty());
        // No total was read, so it stays -1.
        assertEquals(-1, r[4]);
        // category entries lack the wallpaper keys: the parse fails
        r = run(new WallpaperApi(RuntimeEnvironment.getApplication()).getAPIRequest("get_category", 0, "", "Portrait",
                "", "", "", "", "", "", "", "", "", ""));
        // Success turns "0" when an entry lacks the wallpaper keys, and the list stays empty.
        assertEquals("0", r[0]);
        assertTrue(((ArrayList<?>) r[3]).isEmpty());
    }

    private static Object[] run(RequestBody body) {
        Object[] result = new Object[5];
        new WallSearchTask(new AnimeListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String code, String message, ArrayList<Wallpaper> items, int total) {
                result[1] = code;
                result[2] = message;
                result[3] = items;
                result[4] = total;
                // Success is stored last, because run() waits on slot 0: once it is set, the other
                // four slots are already in place.
                result[0] = success;
            }
        }, body).execute();
        assertTrue(Host.idleUntil(() -> result[0] != null));
        return result;
    }
}
