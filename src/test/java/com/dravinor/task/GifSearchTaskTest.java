/*
 * Runs GifSearchTask on search_gif requests and checks what reaches its ProfileListCallback. run()
 * flattens each callback into one string of result, success, message, num and the items. The test
 * covers a normal search, an unsigned request answered with a status record, and a reply
 * overridden through Replies whose second record lacks a key.
 */
package com.dravinor.task;

import com.dravinor.callback.ProfileListCallback;
import com.dravinor.fathandroid.Host;
import com.dravinor.model.UserProfile;
import com.dravinor.utils.Replies;
import com.dravinor.utils.WallpaperApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GifSearchTaskTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    /** Runs the task as the screens do and returns "result|success|message|num|id:image:tags ...". */
    private static String run(RequestBody request) {
        StringBuilder out = new StringBuilder();
        new GifSearchTask(new ProfileListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<UserProfile> gifs, int num) {
                out.append(result).append('|').append(success).append('|').append(message).append('|').append(num).append('|');
                for (UserProfile gif : gifs) {
                    out.append(gif.getId()).append(':').append(gif.getImage().replaceAll(".*/", "")).append(':')
                            .append(gif.getTags()).append(' ');
                }
            }
        }, request).execute();
        // onResult appends the header fields before any item, so one callback is enough to make
        // the output non-empty.
        Host.idleUntil(() -> out.length() > 0);
        return out.toString();
    }

    private static RequestBody search(String text) {
        return new WallpaperApi(RuntimeEnvironment.getApplication()).getAPIRequest("search_gif", 0, "", "", "", text,
                "", "", "", "", "", "", "", "");
    }

    @Test
    public void readsItemsStatusRecordsAndStopsAtAMissingKey() throws IOException {
        // Entries of a search, with the total the server sends in "num".
        assertEquals("1|0||2|11:gif_11.gif:snow,winter,calm 1:gif_1.gif:rain,window,calm ", run(search("calm")));

        // An unsigned request is refused with a status record: no items, "num" never set.
        String unsigned = Base64.getEncoder().encodeToString("{\"method_name\":\"search_gif\"}".getBytes(StandardCharsets.UTF_8));
        // After "-1|" nothing follows. num stays -1 because no record set it, and the item list is
        // empty.
        assertEquals("1|-1|Unauthorized access!|-1|", run(new FormBody.Builder().add("data", unsigned).build()));

        // A record without "gif_tags" ends parsing with "0"; the items read before it still go out.
        try (Replies replies = new Replies("search_gif", reply -> "{\"HD_WALLPAPER\":["
                + "{\"num\":\"7\",\"id\":\"4\",\"gif_image\":\"http://h/a b.gif\",\"total_views\":\"9\",\"total_rate\":\"0\",\"rate_avg\":\"0\",\"gif_tags\":\"x\"},"
                + "{\"num\":\"7\",\"id\":\"5\",\"gif_image\":\"c.gif\",\"total_views\":\"1\",\"total_rate\":\"0\",\"rate_avg\":\"0\"}]}")) {
            // Result "0" marks the failed parse, yet num is 7, taken from the records rather than
            // from the single item actually read.
            assertEquals("0|0||7|4:a%20b.gif:x ", run(search("x")));
        }
    }
}
