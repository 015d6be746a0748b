/*
 * Checks the login screen against the local backend in three tests. The first logs in with
 * remember me and then logs out from the drawer. The second checks field errors that refuse before
 * any request is sent. The third checks that remembered credentials are prefilled and that Skip
 * goes to the main screen. setUp turns login on and clears any session. DeviceHelper is read to
 * see what the app stored, and activities the app starts are taken from Robolectric's queue of
 * started activities.
 */
package com.dravinor.fathandroid;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dravinor.model.Session;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.DeviceHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        app = RuntimeEnvironment.getApplication();
        AppConfig.loginEnabled = true;
        AppConfig.isLoggedIn = false;
        AppConfig.session = null;
    }

    @Test
    public void demoUserLogsInRememberedThenLogsOutFromDrawer() {
        LoginActivity login = open();
        type(login, "demo@example.com", "demo123");
        // Tapping the row turns remember me on.
        login.findViewById(R.id.ll_checkbox).performClick();
        login.findViewById(R.id.button_login).performClick();
        // The screen finishes once the login succeeds, which ends the wait early.
        Host.idleUntil(login::isFinishing);
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("1", AppConfig.session.getId());
        DeviceHelper prefs = new DeviceHelper(app);
        assertTrue(prefs.isLoggedIn());
        assertTrue(prefs.isRememberMe());
        assertEquals("demo123", prefs.getSavedPassword());
        // Host.next builds the activity the login started, which must be the main screen.
        MainActivity main = (MainActivity) Host.next();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_login, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConfig.isLoggedIn);
        assertNull(AppConfig.session);
        assertFalse(prefs.isLoggedIn());
        assertTrue(prefs.isRememberMe());

        // A fresh login screen, prefilled from the remembered credentials, logs in without typing.
        LoginActivity again = open();
        again.findViewById(R.id.button_login).performClick();
        Host.idleUntil(again::isFinishing);
        // Drops the main screen that login started, so Host.next picks up the one the splash
        // starts.
        shadowOf(app).clearNextStartedActivities();
        AppConfig.isLoggedIn = false;
        // The logged-in flag is cleared in memory as if in a new process, and first launch is off
        // so the splash goes straight on.
        prefs.setFirstLaunch(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.next() instanceof MainActivity);
        assertFalse("a login without remember me is not replayed", AppConfig.isLoggedIn);
    }

    @Test
    public void fieldChecksRefuseBeforeSending() {
        LoginActivity login = open();
        // Each row holds the email, the password, the field expected to carry the error, and the
        // error text; every pass retypes both fields on the same screen.
        String[][] cases = {
                {"", "demo123", "email", app.getString(R.string.cannot_empty)},
                {"demo.example.com", "demo123", "email", app.getString(R.string.error_invalid_email)},
                {"demo @example.com", "demo123", "email", app.getString(R.string.error_invalid_email)},
                {"demo@example.com", "demo123 ", "password", app.getString(R.string.pass_end_space)},
        };
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            login.findViewById(R.id.button_login).performClick();
            EditText field = login.findViewById(c[2].equals("email") ? R.id.et_login_email : R.id.et_login_password);
            // The message names the pair, e.g. "/demo123" for the empty email, so a failure shows
            // which row broke.
            assertEquals(c[0] + "/" + c[1], c[3], String.valueOf(field.getError()));
        }
        // The login request shows a progress dialog, so no dialog at all means no request went
        // out.
        assertNull("no login request (its progress dialog) started", ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.isLoggedIn);

        // A well-formed pair with a wrong password passes the checks and reaches the backend,
        // whose refusal arrives as a toast while the screen stays open.
        type(login, "demo@example.com", "wrong");
        login.findViewById(R.id.button_login).performClick();
        Host.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Email or password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedCredentialsFilledAndSkipOpensMain() {
        // Stores a session with remember me and its password, as an earlier login would.
        new DeviceHelper(app).saveCredentials(new Session("1", "Demo User", "demo@example.com", ""), true, "demo123");
        LoginActivity login = open();
        assertEquals("demo@example.com", ((EditText) login.findViewById(R.id.et_login_email)).getText().toString());
        assertEquals("demo123", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        // Skip opens main and closes login without logging in, even with credentials present.
        login.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(AppConfig.isLoggedIn);
    }

    private static LoginActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
    }
}
