/*
 * Checks that the about screen, opened from the settings screen, shows the values the local
 * backend serves. It then checks that a later opening with no network shows the same values. The
 * first half waits for the app name, since it arrives asynchronously. In the second half,
 * connectivity is removed, so only what the app stored can fill the fields.
 */
package com.dravinor.fathandroid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dravinor.utils.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void settingsOpenAboutWithServerSettingsThenFromCacheOffline() {
        // Emptied so the screen cannot show settings left in memory by an earlier test in this
        // JVM.
        AppConfig.settings = null;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_about).performClick();
        AboutActivity about = (AboutActivity) Host.next();
        assertTrue(Host.idleUntil(() -> "HD Wallpapers".equals(text(about, R.id.textView_about_appname))));
        assertEquals("info@example.com", text(about, R.id.textView_about_email));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_email).getVisibility());
        assertEquals("Dravinor", text(about, R.id.textView_about_company));
        assertEquals("1.0.0", text(about, R.id.textView_about_appversion));

        // Emptied again, so the offline screen's fields can come only from what the first opening
        // stored.
        AppConfig.settings = null;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("HD Wallpapers", text(offline, R.id.textView_about_appname));
        assertEquals("www.example.com", text(offline, R.id.textView_about_site));
        assertEquals("+1 555 0100", text(offline, R.id.textView_about_contact));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
