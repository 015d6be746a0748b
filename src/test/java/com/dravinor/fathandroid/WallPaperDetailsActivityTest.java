/*
 * Drives WallPaperDetailsActivity against the test backend. Each test loads the first page of
 * latest wallpapers into the static AppConfig.wallpaperList and opens the screen at one position,
 * with page 2 as the next page to load. It checks the counts and file details shown, paging on
 * swipe, tags, favourites, ratings and reports, saving and sharing, and setting the wallpaper.
 * Server data is compared by fetching the same list request again. setUp gives each test a new
 * Android id and a logged-out user with login enabled.
 */
package com.dravinor.fathandroid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.callback.AnimeListCallback;
import com.dravinor.model.Session;
import com.dravinor.model.Wallpaper;
import com.dravinor.task.WallSearchTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;
import com.like.LikeButton;
import com.sun.net.httpserver.HttpServer;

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
import java.net.InetSocketAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper details screen opened as the wallpaper lists open it: swipe and the next page,
 * views, downloads, resolution, size, tags to search, favourite, rate, report, then save, share and
 * set as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class WallPaperDetailsActivityTest {

    private Application app;

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        app = RuntimeEnvironment.getApplication();
        // a device of its own, so ratings other tests sent are not this device's
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t3-" + System.nanoTime());
        AppConfig.loginEnabled = true;
        AppConfig.isLoggedIn = false;
        AppConfig.session = null;
    }

    @Test
    public void detailsSwipeLoadNextPageCountsTagsFavourite() {
        ArrayList<Wallpaper> before = latest();
        // Position 8 of a first page of 10 items, so a swipe to 9 lands on the last one loaded.
        Wallpaper first = before.get(8);
        WallPaperDetailsActivity a = open(8);
        TextView views = a.findViewById(R.id.tv_wall_details_views);
        TextView downloads = a.findViewById(R.id.tv_wall_details_downloads);
        TextView resolution = a.findViewById(R.id.tv_details_resolution);
        TextView size = a.findViewById(R.id.tv_details_size);
        // The screen shows the view count from the list as it was loaded, formatted by
        // WallpaperApi.formatCount.
        assertEquals(new WallpaperApi(app).formatCount(Double.parseDouble(first.getTotalViews())), views.getText().toString());
        assertTrue(Host.idleUntil(() -> resolution.length() > 0));
        // Resolution and size fill in only later, hence the wait. The format is width, an
        // upper-case X, then height.
        assertEquals("720X1280", resolution.getText().toString());
        assertTrue(size.getText().toString().endsWith("KB"));
        assertTrue(Integer.parseInt(downloads.getText().toString()) > 0);
        // Fetching the page again shows that opening the screen added exactly one view on the
        // server.
        assertEquals(Integer.parseInt(first.getTotalViews()) + 1, Integer.parseInt(latest().get(8).getTotalViews()));

        // swiping onto the last loaded wallpaper loads the list's next page
        ViewPager pager = a.findViewById(R.id.vp_wall_details);
        pager.setCurrentItem(9);
        // The first page had 10 items and the next page adds 2, so both the list and the pager's
        // adapter reach 12.
        assertTrue(Host.idleUntil(() -> AppConfig.wallpaperList.size() == 12 && pager.getAdapter().getCount() == 12));
        // Loading more must not move the pager off item 9.
        assertEquals(before.get(9).getId(), AppConfig.wallpaperList.get(pager.getCurrentItem()).getId());
        RecyclerView tags = a.findViewById(R.id.rv_tags);
        // The tag list shows the current wallpaper's comma-separated tags, so its first chip must
        // equal the first tag.
        assertTrue(Host.idleUntil(() -> tags.getChildCount() > 0
                && ((TextView) tags.getChildAt(0)).getText().toString().equals(before.get(9).getTags().split(",")[0])));

        LikeButton heart = a.findViewById(R.id.button_wall_fav);
        CacheManager cache = new CacheManager(app);
        // Each click toggles the favourite in the local cache.
        heart.performClick();
        assertTrue(cache.isFav(before.get(9).getId()));
        heart.performClick();
        assertFalse(cache.isFav(before.get(9).getId()));

        // tap sends a down and an up at the centre of the first tag chip.
        tap(tags, 0);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), search.getComponent().getClassName());
        // The tag is handed to the search through AppConfig.searchQuery, the static that
        // SearchWallActivity reads.
        assertEquals(before.get(9).getTags().split(",")[0], AppConfig.searchQuery);

        // offline, a swipe shows the downloads of the wallpaper landed on
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pager.setCurrentItem(8);
        // The downloads shown are the list's value for item 8.
        assertEquals(AppConfig.wallpaperList.get(8).getTotalDownload(), downloads.getText().toString());
    }

    @Test
    public void rateShowsEarlierRatingAndRefusesSecond() {
        // Taken before rating, so the total can be compared afterwards.
        Wallpaper item = latest().get(3);
        WallPaperDetailsActivity a = open(3);
        Dialog dialog = rateDialog(a);
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(4);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        assertTrue(Host.idleUntil(() -> snackbar(a) != null));
        assertEquals("Thank you for your rating", snackbar(a));
        // The list item keeps the user's rating as a decimal string, 4.0.
        assertEquals("4.0", AppConfig.wallpaperList.get(3).getUserRating());
        // The server's rating total grows by one.
        assertEquals(Integer.parseInt(item.getTotalRate()) + 1, Integer.parseInt(latest().get(3).getTotalRate()));

        // opened again: the device's earlier rating comes from the server
        WallPaperDetailsActivity again = open(3);
        Dialog second = rateDialog(again);
        RatingBar stars = second.findViewById(R.id.rating_add);
        TextView title = second.findViewById(R.id.tv_rate_dialog);
        // The second dialog's stars are filled from the server with this device's earlier 4.
        assertTrue(Host.idleUntil(() -> stars.getRating() == 4));
        assertEquals(app.getString(R.string.thanks_for_rating), title.getText().toString());
        String average = AppConfig.wallpaperList.get(3).getAverageRate();
        stars.setRating(1);
        second.findViewById(R.id.button_submit_rating).performClick();
        assertTrue(Host.idleUntil(() -> snackbar(again) != null));
        // A second rating from the same device is refused.
        assertTrue(snackbar(again).contains("already"));
        // After the refusal, the list item keeps the same average and holds 0 as the user rating.
        assertEquals(average, AppConfig.wallpaperList.get(3).getAverageRate());
        assertEquals("0", AppConfig.wallpaperList.get(3).getUserRating());
    }

    @Test
    public void reportNeedsTextAndLoginThenIsSent() {
        WallPaperDetailsActivity a = open(0);
        // The report entry opens a sheet, read as the latest dialog.
        a.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.button_report_submit);
        // Empty text is rejected first, with a toast.
        submit.performClick();
        assertEquals(app.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_report)).setText("Not a wallpaper");
        // With text but no login, the screen sends the user to LoginActivity instead of sending
        // the report.
        submit.performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        AppConfig.isLoggedIn = true;
        AppConfig.session = new Session("1", "Demo User", "demo@example.com", "5550100");
        // Logged in as the demo user, the same sheet sends the report and closes.
        submit.performClick();
        assertTrue(Host.idleUntil(() -> "Report has been sent successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sheet.isShowing());
    }

    /**
     * Robolectric's ShadowWallpaperManager cannot load against the SDK 35 jar here (it needs the
     * SDK 36 class WallpaperDescription), so this one stands in for it and keeps the bitmap set.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        /**
         * The last bitmap passed to setBitmap.
         */
        static Bitmap system;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            system = bitmap;
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void saveShareAndSetAsWallpaper() {
        // Static, so it is cleared at the start of the test.
        DeviceWallpaper.system = null;
        WallPaperDetailsActivity a = open(1);
        // set as, like save and share, first asks for storage
        a.findViewById(R.id.ll_setas).performClick();
        // The click only produces a permission request here. The grant follows.
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = saved(AppConfig.wallpaperList.get(1));
        // Deleted so that the save below writes the file fresh and its length shows it.
        file.delete();
        a.findViewById(R.id.ll_download).performClick();
        assertTrue(Host.idleUntil(() -> app.getString(R.string.wallpaper_saved).equals(snackbar(a))));
        assertTrue(file.length() > 0);

        a.findViewById(R.id.ll_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertSharedContent(file, share.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.ll_setas).performClick();
        Activity set = Host.next();
        assertTrue(set instanceof SetWallpaperActivity);
        // Set-as uses the same saved file, exposed through AppConfig.imageFile, and the shadow
        // records a bitmap 720 pixels wide.
        assertEquals(file, AppConfig.imageFile);
        assertNotNull(DeviceWallpaper.system);
        assertEquals(720, DeviceWallpaper.system.getWidth());
        assertEquals(app.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freshSaveCountsOneDownloadExistingFileNone() {
        // Granted up front so the download click saves at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPaperDetailsActivity a = open(2);
        TextView downloads = a.findViewById(R.id.tv_wall_details_downloads);
        assertTrue(Host.idleUntil(() -> downloads.length() > 0));
        int count = Integer.parseInt(downloads.getText().toString());
        // Without the file, the save is a fresh download and counts one more; for example, a shown
        // 7 becomes 8.
        saved(AppConfig.wallpaperList.get(2)).delete();
        a.findViewById(R.id.ll_download).performClick();
        assertTrue(Host.idleUntil(() -> downloads.getText().toString().equals(String.valueOf(count + 1))));

        WallPaperDetailsActivity again = open(2);
        TextView shown = again.findViewById(R.id.tv_wall_details_downloads);
        assertTrue(Host.idleUntil(() -> shown.getText().toString().equals(String.valueOf(count + 1))));
        // The file now exists, so this save reports it as already saved. The count stays at count
        // + 1, both in the list and in a third opening.
        again.findViewById(R.id.ll_download).performClick();
        assertTrue(Host.idleUntil(() -> app.getString(R.string.wallpaper_already_saved).equals(snackbar(again))));
        assertEquals(String.valueOf(count + 1), AppConfig.wallpaperList.get(2).getTotalDownload());
        TextView third = open(2).findViewById(R.id.tv_wall_details_downloads);
        assertTrue(Host.idleUntil(() -> third.length() > 0));
        assertEquals(String.valueOf(count + 1), third.getText().toString());
    }

    @Test
    public void brokenOffDownloadLeavesNoFile() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPaperDetailsActivity a = open(5);
        // A local server that sends its headers, then fails after 20000 zero bytes.
        String url = brokenDownload("broken.jpg");
        // The file the save would write, in the same folder as the regular saves.
        File file = new File(saved(AppConfig.wallpaperList.get(5)).getParentFile(), "broken.jpg");
        file.delete();
        // The download task is started directly with the broken URL and the string save, instead
        // of through the buttons.
        a.new WallpaperDownloadTask("save").execute(new String[]{url});
        assertTrue(Host.idleUntil(() -> app.getString(R.string.please_try_again).equals(snackbar(a))));
        // The partial file must not be left behind.
        assertFalse(file.exists());
    }

    @Test
    public void ratingRefusesZeroAndNeedsNetwork() {
        WallPaperDetailsActivity a = open(4);
        Dialog dialog = rateDialog(a);
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        // A rating of 0 is refused with a toast.
        assertEquals(app.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(3);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With 3 stars but no network, the submit shows a snackbar and the dialog stays open for
        // another try.
        dialog.findViewById(R.id.button_submit_rating).performClick();
        assertTrue(Host.idleUntil(() -> snackbar(a) != null));
        assertEquals(app.getString(R.string.internet_not_connected), snackbar(a));
        assertTrue(dialog.isShowing());
    }

    /** The list's first page through the app's list task, as WallpaperFragment2 loads it. */
    private ArrayList<Wallpaper> latest() {
        // The callback fills items and sets done, and the wait on done makes the method return
        // only after the result has arrived.
        ArrayList<Wallpaper> items = new ArrayList<>();
        boolean[] done = {false};
        // Uses the stored wall type, so the list matches what the screen is told to page with.
        String wallType = new DeviceHelper(app).getWallType();
        new WallSearchTask(new AnimeListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String code, String message, ArrayList<Wallpaper> list, int total) {
                items.addAll(list);
                done[0] = true;
            }
        }, new WallpaperApi(app).getAPIRequest("get_latest", 1, "", wallType, "", "", "", "", "", "", "", "", "", "")).execute();
        assertTrue(Host.idleUntil(() -> done[0]));
        return items;
    }

    /** Opens the details at pos with the extras WallpaperFragment2 sends after its first page. */
    private WallPaperDetailsActivity open(int pos) {
        // Reloading the shared list from the server each time gives fresh counts and ratings for
        // the checks.
        AppConfig.wallpaperList.clear();
        AppConfig.wallpaperList.addAll(latest());
        // pos_type 0, next page 2, the stored wall type and no colour filter.
        Intent intent = new Intent(app, WallPaperDetailsActivity.class).putExtra("pos", pos).putExtra("pos_type", 0)
                .putExtra("page", 2).putExtra("wallType", new DeviceHelper(app).getWallType()).putExtra("color_ids", "");
        WallPaperDetailsActivity a = Robolectric.buildActivity(WallPaperDetailsActivity.class, intent).setup().get();
        // Returns once the opened item's resolution is filled, which the checks treat as the
        // screen being loaded.
        Host.idleUntil(() -> AppConfig.wallpaperList.get(pos).getResolution().length() > 0);
        return a;
    }

    private Dialog rateDialog(Activity a) {
        a.findViewById(R.id.ll_rate).performClick();
        // The rating dialog is read as the latest dialog, so no other dialog may open in between.
        return ShadowDialog.getLatestDialog();
    }

    private File saved(Wallpaper w) {
        String url = w.getImage();
        // The save path: external storage, then the app name, then Wallpapers, then the image
        // URL's last segment as the file name.
        return new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name)
                + "/Wallpapers/" + url.substring(url.lastIndexOf('/') + 1));
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }

    /** A server on 127.0.0.1 whose downloads break off after their first bytes; returns a file's URL on it. */
    static String brokenDownload(String name) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 means a chunked response with no declared size, so the client cannot
            // use a length check to notice the cut.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[20000]);
            ex.getResponseBody().flush();
            // Throwing in the middle of the body aborts the exchange, so the client sees the
            // connection end mid-download.
            throw new IOException("connection lost");
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** A shared file goes out as a content URI of the app's file provider, not as a file URI. */
    static void assertSharedContent(File file, Uri stream) {
        assertEquals("content", stream.getScheme());
        assertEquals("com.dravinor.fathandroid.fileprovider", stream.getAuthority());
        // For a saved wallpaper, the path ends in Wallpapers/ followed by the file name.
        assertTrue(stream.getPath().endsWith("/" + file.getParentFile().getName() + "/" + file.getName()));
    }

    static void tap(RecyclerView list, int index) {
        View child = list.getChildAt(index);
        // The centre of the child in the list's coordinates, since getLeft and getTop are relative
        // to the parent.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point form a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String snackbar(Activity a) {
        // Searches the whole window for the snackbar's text view and returns null when no such
        // view exists.
        TextView text = find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so a more recently added snackbar is found
            // before an older one.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
