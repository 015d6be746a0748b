/*
 * Covers how SplashActivity routes at start. On first launch it loads the app settings from the
 * server, caches them, then goes to login or to main depending on AppConfig.loginEnabled. Saved
 * credentials are replayed to log in, and category extras on the launching intent lead to that
 * category. It also drives the error dialogs for no network and for a failing server. setUp clears
 * the login state before each test, and the helpers at the end wait for the next started activity
 * or the next shown dialog.
 */
package com.dravinor.fathandroid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravinor.model.Session;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.DeviceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application, fetched again in setUp for each test.
     */
    private Application app;

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        app = RuntimeEnvironment.getApplication();
        AppConfig.isLoggedIn = false;
        AppConfig.session = null;
    }

    @Test
    public void firstLaunchLoadsSettingsThenLogin() {
        AppConfig.loginEnabled = true;
        // Clearing settings first means the name check proves the splash fetched them itself.
        AppConfig.settings = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity next = Host.next();
        assertTrue(next instanceof LoginActivity);
        assertEquals("HD Wallpapers", AppConfig.settings.getName());
        // The first-launch flag is cleared once the splash has run.
        assertFalse(new DeviceHelper(app).isFirstLaunch());
        // Cleared again so that loadAbout must refill settings from the database, which shows the
        // fetched values were also cached.
        AppConfig.settings = null;
        assertTrue(new CacheManager(app).loadAbout());
        assertEquals("info@example.com", AppConfig.settings.getEmail());
    }

    @Test
    public void routesToMainOrReplaysSavedLoginIntoNotifiedCategory() {
        AppConfig.loginEnabled = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With login off, the splash goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(new DeviceHelper(app).isFirstLaunch());

        DeviceHelper prefs = new DeviceHelper(app);
        // Not a first launch, logged in and with saved credentials, so the splash logs in with
        // them instead of showing the login screen.
        prefs.setFirstLaunch(false);
        prefs.setLoggedIn(true);
        prefs.saveCredentials(new Session("", "", "demo@example.com", ""), true, "demo123");
        Intent notification = new Intent(app, SplashActivity.class).putExtra("cid", "2").putExtra("cname", "City");
        Robolectric.buildActivity(SplashActivity.class, notification).setup();
        Intent next = started();
        assertEquals(WallpaperByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("cid"));
        assertEquals("City", next.getStringExtra("cname"));
        // The forwarded intent is marked as coming from noti.
        assertEquals("noti", next.getStringExtra("from"));
        assertTrue(AppConfig.isLoggedIn);
        // The id 1 comes from the server's login reply, because the saved Session had an empty id.
        assertEquals("1", AppConfig.session.getId());
        assertEquals("demo@example.com", AppConfig.session.getEmail());
    }

    @Test
    public void offlineOrServerErrorDialogRetriesAndExits() {
        AppConfig.loginEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before retry is tapped.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.internet_not_connected), text(dialog, R.id.alertTitle));
        assertEquals(app.getString(R.string.try_again), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, retry goes on to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        String url = AppConfig.baseUrl;
        // Points the base URL at a path other than api.php so the settings request fails. The
        // finally block restores it for later tests.
        AppConfig.baseUrl = url.replace("api.php", "images/none");
        // Marked as a first launch again, so the splash requests settings and meets the broken
        // URL.
        new DeviceHelper(app).setFirstLaunch(true);
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Dialog previous = dialog;
            // The retry dialog may still be the latest one, so the test waits until a different
            // dialog appears.
            Host.idleUntil(() -> ShadowDialog.getLatestDialog() != previous);
            dialog = dialog();
            assertEquals(app.getString(R.string.server_error), text(dialog, R.id.alertTitle));
            assertEquals(app.getString(R.string.server_no_conn), text(dialog, android.R.id.message));
            // The negative button ends the flow by finishing the splash.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(Host.idleUntil(() -> splash.get().isFinishing()));
        } finally {
            AppConfig.baseUrl = url;
        }
    }

    private static Intent started() {
        // An array holder, so the lambda can hand back the intent it took from the queue.
        Intent[] next = new Intent[1];
        Host.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no activity was started", next[0]);
        return next[0];
    }

    private static AlertDialog dialog() {
        // Only a dialog that is showing counts, not one that was built but never shown or was
        // already dismissed.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
