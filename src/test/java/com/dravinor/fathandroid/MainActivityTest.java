/*
 * Exercises the main screen's drawer, back handling and the visibility of drawer items under
 * different settings and sessions. launch waits for the home fragment so its state can be checked.
 * closed steps the drawer's slide by hand. The tests rely on the shared AppConfig flags that setUp
 * resets and on the flags stored through DeviceHelper. Connectivity is removed where a test needs
 * the app to fall back on stored values.
 */
package com.dravinor.fathandroid;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void drawerSwapsScreensBackUnwindsThenAsksBeforeExit() {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(app.getString(R.string.home), main.getSupportActionBar().getTitle());

        // Opened without animation; picking an item starts the close, which closed then runs to
        // the end.
        drawer.openDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(R.id.nav_gif, 0);
        closed(drawer);
        assertEquals(app.getString(R.string.gifs), main.getSupportActionBar().getTitle());
        // Leaving home for another screen adds one back-stack entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // Home is hidden, not removed, so it can be shown again when back returns to it.
        menu.performIdentifierAction(R.id.nav_fav, 0);
        assertTrue(Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.favourite)) != null));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.home)).isHidden());

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it, and the back stack keeps its one entry.
        main.onBackPressed();
        assertTrue(closed(drawer));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back now pops the entry and shows home again with its title.
        main.onBackPressed();
        Host.idleUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(app.getString(R.string.home), main.getSupportActionBar().getTitle());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.home)).isHidden());

        menu.performIdentifierAction(R.id.nav_setting, 0);
        // Settings opens as an activity and not as a fragment of this screen.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // At home with nothing to pop, back asks for confirmation; the activity finishes only
        // after the positive button.
        main.onBackPressed();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_exit), text(exit, android.R.id.message));
        assertFalse(main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(main::isFinishing));
    }

    @Test
    public void gifItemFollowsSettingsOnlineAndStoredFlagOffline() {
        // The stored flag is set off beforehand; online, the settings from the backend turn the
        // item on and write the flag back.
        new DeviceHelper(app).setGifEnabled(false);
        MainActivity main = launch();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_gif).isVisible());
        assertTrue(new DeviceHelper(app).isGifEnabled());

        new DeviceHelper(app).setGifEnabled(false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the stored flag decides, so the item stays hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_gif).isVisible());
        // Sets the shared flag back on after this offline start, so later tests in the JVM begin
        // with it on.
        AppConfig.gifEnabled = true;
    }

    @Test
    public void loginItemsFollowLoginSettingAndSession() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Menu menu = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        // Logged out, the login item reads "login" and profile is hidden.
        assertEquals(app.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());

        AppConfig.isLoggedIn = true;
        AppConfig.session = new Session("1", "Demo User", "demo@example.com", "");
        // Pausing and resuming makes the screen read the session again, turning the item into
        // logout and showing profile.
        controller.pause().resume();
        assertEquals(app.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        menu.performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // With login turned off, both items are hidden on a new screen even though a session is
        // set.
        AppConfig.loginEnabled = false;
        menu = ((NavigationView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is added under its title string as tag; waiting for it keeps the later hidden-state
        // checks from finding null.
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.home)) != null);
        return main;
    }

    /** Runs the drawer's frames (Robolectric draws none) until it has slid shut. */
    private static boolean closed(DrawerLayout drawer) {
        // Each poll calls computeScroll to advance the slide one step; the result is false if the
        // drawer is still open after 15 s.
        return Host.idleUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
