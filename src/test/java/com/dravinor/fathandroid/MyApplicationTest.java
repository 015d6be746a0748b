/*
 * Checks what MyApplication.onCreate does with the cache kept by CacheManager. Each test seeds
 * rows, or builds an older database by hand, and then calls onCreate again as the next process
 * start would. It then reads the static AppConfig.colorList and the cache queries. Host.backend
 * runs once for the class and Host.providers runs before each test. The tests rely on AppConfig's
 * static state being shared between the cache, the application and the assertions.
 */
package com.dravinor.fathandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravinor.model.CategoryItem;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void startPreloadsCachedColours() {
        CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
        cache.insertColor(new CategoryItem("7", "Teal", "#00897B"));
        cache.insertColor(new CategoryItem("8", "Pink", "#D81B60"));
        // A stale entry put in the static list beforehand. The size check of 2 below only holds if
        // onCreate replaces the list instead of appending to it.
        AppConfig.colorList.add(new CategoryItem("99", "Stale", "#000000"));

        // the next start of the app's process
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The two cached colours come back in insertion order: id 7 first, then the pink one, with
        // the stale id 99 gone.
        assertEquals(2, AppConfig.colorList.size());
        assertEquals("7", AppConfig.colorList.get(0).getId());
        assertEquals("#D81B60", AppConfig.colorList.get(1).getColor());
    }

    @Test
    public void startAfterAnUpdateUpgradesTheCacheOfVersionThree() {
        Context app = RuntimeEnvironment.getApplication();
        // Deleting first makes the database built below the only one CacheManager opens, whatever
        // an earlier test left behind.
        app.deleteDatabase("hdwall.db");
        SQLiteDatabase old = app.openOrCreateDatabase("hdwall.db", Context.MODE_PRIVATE, null);
        for (String table : new String[] {"catlist", "fav", "latest"}) {
            old.execSQL("create table " + table + "(id integer PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE, cid TEXT, cname TEXT,"
                    + " img_thumb TEXT, img TEXT, views NUMERIC, total_rate TEXT, avg_rate TEXT, total_download TEXT, tags TEXT)");
        }
        old.execSQL("create table cat(id integer PRIMARY KEY AUTOINCREMENT, cid TEXT, cname TEXT, img_thumb TEXT, img TEXT, tot_wall TEXT)");
        old.execSQL("create table gif(id integer PRIMARY KEY AUTOINCREMENT, gid TEXT UNIQUE, image TEXT, views NUMERIC,"
                + " total_rate TEXT, avg_rate TEXT, total_download TEXT, tags TEXT)");
        old.execSQL("create table about(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, website TEXT,"
                + " desc TEXT, developed TEXT, privacy TEXT, ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, isbanner TEXT, isinter TEXT, click TEXT)");
        // Version 3 with the older table layouts. Opening it through CacheManager has to bring it
        // up to date, or the inserts and queries below would not work.
        old.setVersion(3);
        old.close();

        CacheManager cache = new CacheManager(app);
        // The about table was created empty, so there are no settings to load.
        assertFalse(cache.loadAbout());
        cache.insertColor(new CategoryItem("7", "Teal", "#00897B"));
        Wallpaper wall = new Wallpaper("5", "1", "Nature", "http://h/w5.png", "http://h/w5_t.png", "3,4", "10", "0", "0", "0", "tag", "Portrait");
        cache.insertWallpaper(wall, "latest");
        cache.insertRecent(wall);
        ((MyApplication) app).onCreate();
        assertEquals("#00897B", AppConfig.colorList.get(0).getColor());
        // One row back from each query shows that the upgraded tables accept the Portrait
        // wallpaper and return it.
        assertEquals(1, cache.getSortedWallpapers("latest", "views", "Portrait", "4").size());
        assertEquals(1, cache.getRecentWallpapers("Portrait", "", "10").size());
    }
}
