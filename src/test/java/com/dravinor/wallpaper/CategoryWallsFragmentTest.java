/*
 * Opens the category screen the way a notification would, for category 4 ("Space"), first online
 * and then with no active network. The first visit must fill the catlist cache. The offline visit
 * must show those cached wallpapers and apply a colour filter to them. setUp fills the shared
 * colour list, turns colours on and turns native ads off, so each grid count is wallpapers plus
 * one footer.
 */
package com.dravinor.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.WallpaperByCatActivity;
import com.dravinor.model.CategoryItem;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;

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
public class CategoryWallsFragmentTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        // the colours the app start preloads from the cache
        AppConfig.colorList.clear();
        // The order matters: the chip at position 0 tapped below is Red, id 1.
        AppConfig.colorList.add(new CategoryItem("1", "Red", "#E53935"));
        AppConfig.colorList.add(new CategoryItem("2", "Blue", "#1E88E5"));
        AppConfig.colorsEnabled = true;
        AppConfig.nativeAdEnabled = false; // no native-ad slots
        AppConfig.facebookNativeAdEnabled = false;
    }

    @Test
    public void categoryScreenListsCachesAndFiltersOffline() {
        WallpaperByCatActivity screen = open();
        assertEquals("Space", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = screen.findViewById(R.id.rv_wall);
        // portrait Space wallpapers 29, 26, 23 and the footer, kept in the catlist cache
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4));
        // The cache holds the 3 wallpapers without the footer, which only the adapter adds.
        assertEquals(3, new CacheManager(screen).getCatWallpapers("4", "Portrait", "").size());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network sends the next screen down the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        WallpaperByCatActivity offline = open();
        RecyclerView cached = offline.findViewById(R.id.rv_wall);
        // Four again: the same three wallpapers read from the cache, plus the footer.
        assertTrue(Host.idleUntil(() -> cached.getAdapter() != null && cached.getAdapter().getItemCount() == 4));
        // red: only 26 of them
        Host.tap(offline.findViewById(R.id.rv_wall_colors), 0);
        // Go applies the chosen Red chip to the cached list.
        offline.findViewById(R.id.button_colors_go).performClick();
        // Two items remain: wallpaper 26 and the footer.
        assertTrue(Host.idleUntil(() -> cached.getAdapter().getItemCount() == 2));
    }

    private static WallpaperByCatActivity open() {
        // as SplashActivity opens a notification's category
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperByCatActivity.class)
                .putExtra("cid", "4").putExtra("cname", "Space").putExtra("from", "noti");
        // Each call builds a new activity, so the offline screen does not reuse the online one's
        // list.
        return Robolectric.buildActivity(WallpaperByCatActivity.class, intent).setup().get();
    }
}
