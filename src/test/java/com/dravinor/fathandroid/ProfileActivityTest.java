/*
 * Drives ProfileActivity against the test backend. A freshly registered account is shown, edited
 * through ProfileEditActivity and shown again after a reload. A logged-out session shows a notice
 * instead. setUp turns login on and marks the user as logged in with no pending profile update.
 * Each test then sets AppConfig.session itself before the activity is built.
 */
package com.dravinor.fathandroid;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravinor.model.Session;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;
import com.dravinor.utils.WallpaperApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        AppConfig.loginEnabled = true;
        AppConfig.profileUpdated = false;
        AppConfig.isLoggedIn = true;
    }

    @Test
    public void profileShowsUserAndEditedValues() throws Exception {
        // The nanoTime suffix makes the email new on each run, so registration never meets an
        // address the backend already holds.
        String email = "t1-" + System.nanoTime() + "@example.com";
        // Only the id from newUser is filled in here. The name, email and phone checked below must
        // come from the server, not from this Session.
        AppConfig.session = new Session(newUser("Pat Profile", email), "", "", "");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // The name field fills in once the profile reply arrives, and the remaining checks run
        // only after that.
        Host.idleUntil(() -> "Pat Profile".equals(text(profile.get(), R.id.tv_prof_fname)));
        assertEquals(email, text(profile.get(), R.id.tv_prof_email));
        assertEquals("5550123", text(profile.get(), R.id.tv_prof_mobile));
        // With a phone number on the account, the phone row is visible.
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.ll_prof_phone).getVisibility());

        shadowOf(profile.get()).clickMenuItem(R.id.item_profile_edit);
        // The profile screen is paused while the edit screen works. The checks after resume
        // confirm that returning to it shows the edited values.
        profile.pause();
        ProfileEditActivity edit = (ProfileEditActivity) Host.next();
        ((EditText) edit.findViewById(R.id.et_register_name)).setText("Pat Edited");
        ((EditText) edit.findViewById(R.id.et_register_phone)).setText("5550199");
        edit.findViewById(R.id.button_register).performClick();
        // The edit screen finishes only once the update has gone through, and the toast text then
        // confirms it.
        assertTrue(Host.idleUntil(edit::isFinishing));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        profile.resume();
        assertEquals("Pat Edited", text(profile.get(), R.id.tv_prof_fname));
        assertEquals("5550199", text(profile.get(), R.id.tv_prof_mobile));

        // A new instance loads from the server again, which shows the edit was stored there and
        // not only in memory.
        ProfileActivity reloaded = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> "Pat Edited".equals(text(reloaded, R.id.tv_prof_fname))));
    }

    @Test
    public void loggedOutShowsNoticeWithoutEditItem() {
        AppConfig.session = null;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_log), text(profile, R.id.textView_notlog));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textView_notlog).getVisibility());
        // The edit item stays in the menu but is hidden while there is no session.
        assertFalse(shadowOf(profile).getOptionsMenu().findItem(R.id.item_profile_edit).isVisible());

    }

    /** A fresh account on the backend (so the demo user stays as seeded); returns its id. */
    private static String newUser(String name, String email) throws Exception {
        WallpaperApi api = new WallpaperApi(RuntimeEnvironment.getApplication());
        // Registers, then logs in with the same email and password. The login reply's HD_WALLPAPER
        // array carries the new user's id in its first object. The registration reply is not read.
        HttpHelper.executeRequest(AppConfig.baseUrl, api.getAPIRequest("user_register", 0, "", "", "", "", "", "", name, email, "secret1", "5550123", "", ""));
        String reply = HttpHelper.executeRequest(AppConfig.baseUrl, api.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", email, "secret1", "", "", ""));
        return new JSONObject(reply).getJSONArray("HD_WALLPAPER").getJSONObject(0).getString("user_id");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
