/*
 * Checks that AppDetailsTask, run on a signed get_app_details request, reports success and copies
 * the settings reply into the static AppConfig fields. It also checks that a refused request, or a
 * reply whose records lack the settings keys, leaves AppConfig.settings as it was. setUp saves
 * AppConfig.settings and interstitialAdClicks and restore puts them back, because the tests
 * overwrite these shared statics. run() executes the task with a callback that records success,
 * result code and message, then waits on Host.idleUntil until that triple is filled.
 */
package com.dravinor.task;

import com.dravinor.callback.DetailsCallback;
import com.dravinor.fathandroid.Host;
import com.dravinor.model.AboutInfo;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.RequestSigner;
import com.dravinor.utils.WallpaperApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTaskTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    /**
     * Snapshot of the shared AppConfig.settings, taken before each test and written back after it.
     */
    private AboutInfo settings;
    /**
     * Snapshot of AppConfig.interstitialAdClicks; a test sets it to 7, so it needs restoring like
     * the settings.
     */
    private int clicks;

    @Before
    public void setUp() {
        Host.providers();
        settings = AppConfig.settings;
        clicks = AppConfig.interstitialAdClicks;
    }

    @After
    public void restore() {
        AppConfig.settings = settings;
        AppConfig.interstitialAdClicks = clicks;
    }

    @Test
    public void settingsReplyFillsAppConfig() {
        // Each flag is preset to the opposite of what the reply should give, so the assertions
        // below prove the reply wrote it.
        AppConfig.settings = null;
        AppConfig.gifEnabled = false;
        AppConfig.portraitEnabled = false;
        AppConfig.landscapeEnabled = false;
        AppConfig.squareEnabled = false;
        AppConfig.bannerAdEnabled = true;
        // A value the reply cannot have produced: if it survives, an empty click count in the
        // reply was skipped rather than parsed.
        AppConfig.interstitialAdClicks = 7;
        // On a good reply the callback gets "1" for success, "0" as the code and an empty message.
        assertArrayEquals(new String[]{"1", "0", ""}, run(request("get_app_details")));
        assertTrue(AppConfig.gifEnabled);
        assertTrue(AppConfig.portraitEnabled && AppConfig.landscapeEnabled && AppConfig.squareEnabled);
        assertFalse(AppConfig.bannerAdEnabled);
        assertEquals("an empty click count keeps the earlier one", 7, AppConfig.interstitialAdClicks);
        assertEquals("HD Wallpapers", AppConfig.settings.getName());
        assertEquals("Dravinor", AppConfig.settings.getDeveloped());
    }

    @Test
    public void statusRecordOrMissingKeyLeavesSettings() {
        AboutInfo before = new AboutInfo("Before", "", "", "", "", "", "", "", "", "");
        AppConfig.settings = before;
        // Serializing a fresh RequestSigner gives the same fields the app sends; only the sign
        // field is then replaced.
        JsonObject json = (JsonObject) new Gson().toJsonTree(new RequestSigner());
        json.addProperty("sign", "not-the-sign");
        json.addProperty("method_name", "get_app_details");
        RequestBody wrongSign = new FormBody.Builder().add("data", RequestSigner.base64Encode(json.toString())).build();
        // The refusal still arrives with "1" as success, carrying "-1" and the message as its
        // status.
        assertArrayEquals(new String[]{"1", "-1", "Unauthorized access!"}, run(wrongSign));
        // assertSame, not assertEquals: the very same object must remain, so the task did not even
        // build a replacement.
        assertSame(before, AppConfig.settings);

        // records of another reply lack the settings keys
        assertEquals("0", run(request("get_category"))[0]);
        assertSame(before, AppConfig.settings);
    }

    private static RequestBody request(String method) {
        // The method name is the only varying input; page 0 and empty strings fill every other
        // parameter.
        return new WallpaperApi(RuntimeEnvironment.getApplication()).getAPIRequest(method, 0, "", "", "", "", "", "", "", "", "", "", "", "");
    }

    private static String[] run(RequestBody body) {
        // A one-slot holder, because the anonymous callback can only capture effectively final
        // locals.
        String[][] got = new String[1][];
        new AppDetailsTask(new DetailsCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String resultCode, String msg) {
                got[0] = new String[]{success, resultCode, msg};
            }
        }, body).execute();
        // The task runs asynchronously, so the result is read only once the callback has stored
        // it.
        Host.idleUntil(() -> got[0] != null);
        return got[0];
    }
}
