/*
 * Exercises the GIF details screen against the local backend, opening it the way the GIF lists do.
 * The shared AppConfig.gifList is refilled from the latest-GIF request, and the screen gets a
 * position extra. One test checks view counting across a swipe, the favourite heart, and
 * tag-to-search. Another rates twice from the same device id and files a report, first logged out
 * and then with a session. The third saves, shares and sets the GIF as a live wallpaper, with
 * GifDecoder recording the file the wallpaper service decodes.
 */
package com.dravinor.fathandroid;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Movie;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.callback.ProfileListCallback;
import com.dravinor.model.Session;
import com.dravinor.model.UserProfile;
import com.dravinor.task.GifSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.Replies;
import com.dravinor.utils.WallpaperApi;
import com.like.LikeButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static com.dravinor.fathandroid.WallPaperDetailsActivityTest.assertSharedContent;
import static com.dravinor.fathandroid.WallPaperDetailsActivityTest.brokenDownload;
import static com.dravinor.fathandroid.WallPaperDetailsActivityTest.snackbar;
import static com.dravinor.fathandroid.WallPaperDetailsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF details screen opened as the GIF lists open it: swipe, views, downloads, favourite, tags
 * to search, rate, report, then save, share and set as a live wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class GIFsDetailsActivityTest {

    private Application app;

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        app = RuntimeEnvironment.getApplication();
        // A new ANDROID_ID per test, made unique with nanoTime, so the backend sees a device with
        // no earlier rating; rateOnceAndReport needs this for its first rating to be accepted.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t3-" + System.nanoTime());
        // Login is on but nobody is logged in, so the report action first sends the user to the
        // login screen.
        AppConfig.loginEnabled = true;
        AppConfig.isLoggedIn = false;
        AppConfig.session = null;
    }

    @Test
    public void detailsSwipeCountsTagsFavourite() {
        ArrayList<UserProfile> before = latestGifs();
        GIFsDetailsActivity a = open(0);
        TextView views = a.findViewById(R.id.tv_wall_details_views);
        TextView downloads = a.findViewById(R.id.tv_wall_details_downloads);
        // The views label shows the count the list held before opening, passed through the app's
        // formatCount.
        assertEquals(new WallpaperApi(app).formatCount(Double.parseDouble(before.get(0).getTotalViews())), views.getText().toString());
        // Downloads come from a request made after opening, so the label is empty at first.
        assertTrue(Host.idleUntil(() -> downloads.length() > 0));
        assertTrue(Double.parseDouble(downloads.getText().toString()) > 0);

        ViewPager pager = a.findViewById(R.id.vp_wall_details);
        // Swiping makes the screen load item 1's details; the wait ends when its resolution,
        // 480X270 from the backend, is shown.
        pager.setCurrentItem(1);
        TextView resolution = a.findViewById(R.id.tv_details_resolution);
        assertTrue(Host.idleUntil(() -> resolution.getText().toString().equals("480X270")));
        // The label shows item 1's count read before opening, not the count the swipe just raised
        // on the server.
        assertEquals(new WallpaperApi(app).formatCount(Double.parseDouble(before.get(1).getTotalViews())), views.getText().toString());
        ArrayList<UserProfile> after = latestGifs();
        // A second fetch shows each viewed item counted once: item 0 on opening and item 1 on the
        // swipe, e.g. 41 views become 42.
        assertEquals(Integer.parseInt(before.get(0).getTotalViews()) + 1, Integer.parseInt(after.get(0).getTotalViews()));
        assertEquals(Integer.parseInt(before.get(1).getTotalViews()) + 1, Integer.parseInt(after.get(1).getTotalViews()));

        LikeButton heart = a.findViewById(R.id.button_wall_fav);
        // Each click toggles the favourite in the local cache for the item on screen, item 1 after
        // the swipe: first stored, then removed.
        heart.performClick();
        assertTrue(new CacheManager(app).isGifSaved(before.get(1).getId()));
        heart.performClick();
        assertFalse(new CacheManager(app).isGifSaved(before.get(1).getId()));

        RecyclerView tags = a.findViewById(R.id.rv_tags);
        // The first of item 1's comma-separated tags, e.g. "cats" from "cats,funny", must be the
        // first chip.
        String tag = before.get(1).getTags().split(",")[0];
        assertTrue(Host.idleUntil(() -> tags.getChildCount() > 0 && ((TextView) tags.getChildAt(0)).getText().toString().equals(tag)));
        tap(tags, 0);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchGIFActivity.class.getName(), search.getComponent().getClassName());
        // Tapping a tag leaves it as the shared GIF search query for the search screen just
        // started.
        assertEquals(tag, AppConfig.gifSearchQuery);
    }

    @Test
    public void rateOnceAndReport() throws IOException {
        // rate returns the dialog title shown after the screen looks up this device's earlier
        // rating; with none, it is the plain prompt.
        GIFsDetailsActivity a = open(2);
        assertEquals(app.getString(R.string.rate_this_gif), rate(a, 5));
        assertTrue(Host.idleUntil(() -> snackbar(a) != null));
        assertEquals("Thank you for your rating", snackbar(a));

        // A second screen for the same item and device finds the rating just given. Its title
        // becomes the thanks string, and the new submission is refused with a message containing
        // "already".
        GIFsDetailsActivity again = open(2);
        assertEquals(app.getString(R.string.thanks_for_rating), rate(again, 2));
        assertTrue(Host.idleUntil(() -> snackbar(again) != null));
        assertTrue(snackbar(again).contains("already"));

        // the report names the GIF on screen after a swipe
        ((ViewPager) again.findViewById(R.id.vp_wall_details)).setCurrentItem(3);
        again.findViewById(R.id.fav_report).performClick();
        // The report sheet is kept and submitted twice below, so the same sheet serves both the
        // logged-out and the logged-in try.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_report)).setText("Flashing images");
        sheet.findViewById(R.id.button_report_submit).performClick();
        // Logged out, submitting only starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppConfig.isLoggedIn = true;
        AppConfig.session = new Session("1", "Demo User", "demo@example.com", "5550100");
        // replies.sent is read below for the post_id the app sent; the try closes the Replies even
        // when an assertion fails.
        try (Replies replies = new Replies("user_report", reply -> reply)) {
            sheet.findViewById(R.id.button_report_submit).performClick();
            assertTrue(Host.idleUntil(() -> "Report has been sent successfully".equals(ShadowToast.getTextOfLatestToast())));
            // The id must be item 3's, the GIF swiped to, not item 2's, where the screen opened.
            assertEquals(AppConfig.gifList.get(3).getId(), replies.sent.get("post_id").getAsString());
        }
        // A successful report dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    /** Robolectric has no GIF decoder behind Movie (not even in native graphics): this one notes the file asked for. */
    @Implements(Movie.class)
    public static class GifDecoder {
        /**
         * Static so the test can read it after the separately built service calls decodeFile; it
         * outlives a test, hence the reset at the test's start.
         */
        static String decoded;

        @Implementation
        protected static Movie decodeFile(String pathName) {
            decoded = pathName;
            // No Movie is returned; the test needs only the path asked for.
            return null;
        }
    }

    @Test
    @Config(shadows = GifDecoder.class)
    public void saveShareAndSetAsLiveWallpaper() throws Exception {
        // Reset because the static field keeps its value across tests.
        GifDecoder.decoded = null;
        // Granted up front so the save is not held at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GIFsDetailsActivity a = open(3);
        TextView downloads = a.findViewById(R.id.tv_wall_details_downloads);
        assertTrue(Host.idleUntil(() -> downloads.length() > 0));
        int count = Integer.parseInt(downloads.getText().toString());
        String url = AppConfig.gifList.get(3).getImage();
        // The expected file is <external storage>/<app name>/GIFs/<last URL segment>; for an image
        // URL ending /uploads/cat.gif, that is .../GIFs/cat.gif.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name)
                + "/GIFs/" + url.substring(url.lastIndexOf('/') + 1));
        // Deleted first so the length check below proves this save wrote it.
        file.delete();
        a.findViewById(R.id.ll_download).performClick();
        assertTrue(Host.idleUntil(() -> app.getString(R.string.gif_saved).equals(snackbar(a))));
        assertTrue(file.length() > 0);
        // A save counts as a download, so the label must go from count to count + 1.
        assertTrue(Host.idleUntil(() -> downloads.getText().toString().equals(String.valueOf(count + 1))));

        a.findViewById(R.id.ll_share).performClick();
        Intent[] chooser = new Intent[1];
        assertTrue(Host.idleUntil(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The started intent is a chooser; the real share intent is carried in its EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        assertSharedContent(file, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // "Set as" asks the system live-wallpaper picker for the app's own
        // SetGIFAsWallpaperService.
        a.findViewById(R.id.ll_setas).performClick();
        Intent[] live = new Intent[1];
        assertTrue(Host.idleUntil(() -> (live[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live[0].getAction());
        assertEquals(new ComponentName(app, SetGIFAsWallpaperService.class),
                live[0].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Creating the engine makes the service decode its GIF. The path is compared through File,
        // so duplicate or trailing separators do not cause a mismatch.
        assertNotNull(Robolectric.setupService(SetGIFAsWallpaperService.class).onCreateEngine());
        assertEquals(file.getPath(), new File(GifDecoder.decoded).getPath());
        // The first six bytes of a GIF file are its signature, so reading "GIF89a" shows a GIF was
        // saved.
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(GifDecoder.decoded)) {
            assertEquals(6, in.read(head));
        }
        assertEquals("GIF89a", new String(head, StandardCharsets.US_ASCII));

        // a download broken off leaves no file to pass later for a saved GIF
        File broken = new File(file.getParentFile(), "broken.gif");
        broken.delete();
        // a.new because SaveGifTask is an inner class of the activity. The save must fail, show
        // the retry message and leave no file behind.
        a.new SaveGifTask("save").execute(brokenDownload("broken.gif"));
        assertTrue(Host.idleUntil(() -> app.getString(R.string.please_try_again).equals(snackbar(a))));
        assertFalse(broken.exists());
    }

    /** Opens the rating dialog, waits for the device's earlier rating, submits stars; returns the dialog title seen. */
    private String rate(GIFsDetailsActivity a, int stars) {
        a.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.tv_rate_dialog);
        RatingBar bar = dialog.findViewById(R.id.rating_add);
        String layoutTitle = app.getString(R.string.rate_this_wall);
        // The layout starts with the wallpaper prompt; the wait ends once the GIF screen has
        // replaced it after its rating lookup.
        assertTrue(Host.idleUntil(() -> !title.getText().toString().equals(layoutTitle)));
        String seen = title.getText().toString();
        bar.setRating(stars);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        // The title from before submitting, so the caller learns whether an earlier rating was
        // found.
        return seen;
    }

    /** The GIF list's first page through the app's list task, as the GIF tabs load it. */
    private ArrayList<UserProfile> latestGifs() {
        ArrayList<UserProfile> items = new ArrayList<>();
        // A one-element array, because the anonymous callback can only write through an
        // effectively final local.
        boolean[] done = {false};
        new GifSearchTask(new ProfileListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String code, String message, ArrayList<UserProfile> list, int total) {
                items.addAll(list);
                done[0] = true;
            }
        }, new WallpaperApi(app).getAPIRequest("get_latest_gif", 1, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        // Fails the test if no result arrives within 15 s.
        assertTrue(Host.idleUntil(() -> done[0]));
        return items;
    }

    /** Opens the details at pos as WallpaperFragment does: the tab's items copied to the shared list. */
    private GIFsDetailsActivity open(int pos) {
        // Cleared first so positions match this fresh fetch and not a list left by an earlier
        // open.
        AppConfig.gifList.clear();
        AppConfig.gifList.addAll(latestGifs());
        Intent intent = new Intent(app, GIFsDetailsActivity.class).putExtra("pos", pos);
        GIFsDetailsActivity a = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        // A filled resolution shows the screen has loaded that item's details; the wait's result
        // is ignored.
        Host.idleUntil(() -> AppConfig.gifList.get(pos).getResolution().length() > 0);
        return a;
    }
}
