/*
 * Drives the app from its splash screen to the main screen under Robolectric, then reports what
 * that screen holds. The class setup starts the local backend before any activity is built. The
 * test registers the content providers, builds SplashActivity, and follows each activity the app
 * starts through Host.next, clicking Skip if the login screen comes up. Once the latest list has
 * rows, it prints the toolbar title, the visible drawer items and the item counts of the home
 * lists. Finally it renders the window's decor view to a PNG.
 */
package com.dravinor.fathandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's start, not a test (the default test run leaves it out): runs the backend stand-in,
 * opens SplashActivity under Robolectric as a user opens the app, lets it route on by itself
 * (first launch: the settings, then the login screen, where it taps Skip), and prints what the
 * main screen shows. Writes target/start-main.png where Robolectric's native graphics draws.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Test
    public void start() {
        Host.providers();
        // setup() takes the splash through create, start and resume but does not return the screen
        // that follows; Host.next takes that from the application's queue of started activities.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity screen = Host.next();
        // Which screen follows depends on what the app has stored. A login screen is answered with
        // Skip, and the screen Skip starts then replaces it.
        if (screen instanceof LoginActivity) {
            System.out.println("Login screen shown: tapping Skip");
            screen.findViewById(R.id.button_skip).performClick();
            screen = Host.next();
        }
        // A final copy, because the lambda below cannot read screen, which is reassigned above.
        final Activity main = screen;
        // Home data has arrived once the latest list has a row. The wait's result is ignored, so
        // after the 15 s limit the counts print anyway, possibly as 0.
        Host.idleUntil(() -> count(main, R.id.rv_home_latest) > 0);
        System.out.println("Activity: " + main.getClass().getSimpleName());
        // The cast assumes the route ended at MainActivity; any other activity throws
        // ClassCastException here.
        System.out.println("Toolbar title: " + ((MainActivity) main).getSupportActionBar().getTitle());
        StringBuilder drawer = new StringBuilder();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Only visible items are joined, comma-separated: visible A and B with C hidden print
        // "Drawer: A, B".
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            if (item.isVisible()) {
                drawer.append(drawer.length() == 0 ? "" : ", ").append(item.getTitle());
            }
        }
        System.out.println("Drawer: " + drawer);
        ViewPager featured = main.findViewById(R.id.infinitViewPager);
        // A pager that is missing or has no adapter yet counts as 0 instead of failing.
        System.out.println("Home, featured: " + (featured == null || featured.getAdapter() == null ? 0 : featured.getAdapter().getCount()));
        System.out.println("Home, recent: " + count(main, R.id.rv_home_recent));
        System.out.println("Home, latest: " + count(main, R.id.rv_home_latest));
        System.out.println("Home, popular: " + count(main, R.id.rv_home_popular));
        System.out.println("Home, categories: " + count(main, R.id.rv_home_cat));
        // The relative path resolves against the JVM's working directory, so target/ must already
        // exist there.
        snapshot(main.getWindow().getDecorView(), new File("target/start-main.png"));
    }

    /**
     * Gives the adapter's item count, not the number of rows laid out; 0 when the list is absent
     * or has no adapter yet.
     */
    private static int count(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void snapshot(View root, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Sized to the decor view's laid-out width and height. A zero size makes createBitmap
            // throw, which the catch below turns into a printed line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screen written to " + file);
        } catch (Throwable e) {
            System.out.println("No screen image: " + e);
        }
    }
}
