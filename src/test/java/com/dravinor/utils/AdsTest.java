package com.dravinor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.fathandroid.GIFsDetailsActivity;
import com.dravinor.fathandroid.Host;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.SearchWallActivity;
import com.dravinor.fathandroid.WallPaperDetailsActivity;
import com.dravinor.wallpaper.GifFragmentTest;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads and consent through the stand-ins (which never fill an ad), turned on by the app settings reply. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    /** MainActivity after its settings reply and the consent update have run: its banner host. */
    private static LinearLayout mainBanner(MainActivity[] main) {
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> main[0].getSupportFragmentManager().findFragmentByTag(main[0].getString(R.string.home)) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return main[0].findViewById(R.id.ll_adView);
    }

    /**
     * Taps a grid cell the given times; each tap must open the screen at the item's index. Returns
     * how many taps waited for the interstitial (the stand-in fails it later on the main looper).
     */
    private static int tapsWaitingForAd(RecyclerView grid, int position, int taps, Class<?> screen, int index) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was started before
        }
        int waited = 0;
        for (int i = 0; i < taps; i++) {
            GifFragmentTest.tap(grid, position);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                waited++;
                started = GifFragmentTest.started(screen);
            }
            assertNotNull(started);
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(index, started.getIntExtra("pos", -1));
        }
        return waited;
    }

    private static RecyclerView.Adapter<?> inner(RecyclerView grid) {
        return ((AnimationAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void settingsTurnOnBannerInterstitialAndNativeSlots() throws IOException {
        MainActivity[] main = new MainActivity[1];
        try (Replies settings = Replies.settings("banner_ad", "true", "interstital_ad", "true",
                "interstital_ad_click", "2", "admob_nathive_ad", "true", "admob_native_ad_click", "4")) {
            LinearLayout banner = mainBanner(main);
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

            // Latest GIFs 12..3 with an ad slot after every 4: 12 11 10 9 _ 8 7 6 5 _ 4 3, footer.
            RecyclerView grid = GifFragmentTest.openGifTab(main[0], 0);
            Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 13);
            assertEquals(13, grid.getAdapter().getItemCount());
            RecyclerView.Adapter<?> cells = inner(grid);
            assertEquals(1004, cells.getItemViewType(4));
            assertEquals(1009, cells.getItemViewType(9));
            assertEquals(1, cells.getItemViewType(5)); // every GIF cell shares one type
            assertEquals(-1, cells.getItemViewType(12));
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(4));
            assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(5));

            // GIF 8 sits at position 5 and index 4; of 2 taps one goes through the interstitial.
            assertEquals(1, tapsWaitingForAd(grid, 5, 2, GIFsDetailsActivity.class, 4));
            assertEquals(10, AppConfig.gifList.size());

            // The last page (GIFs 2, 1) ends the list: no slot after the final GIF.
            grid.scrollToPosition(12);
            Host.idleUntil(() -> grid.getAdapter().getItemCount() >= 15);
            assertEquals(15, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void bannerFollowsSettingsAndConsent() throws IOException {
        MainActivity[] main = new MainActivity[1];
        // The stand-in's settings turn every ad off.
        assertEquals(0, mainBanner(main).getChildCount());

        try (Replies settings = Replies.settings("banner_ad", "true")) {
            // Unknown consent in the EEA asks with the form, which fails to load: no banner. The
            // state is put where the consent stand-in keeps it.
            SharedPreferences consent = RuntimeEnvironment.getApplication().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
            consent.edit().putString("consent_status", ConsentStatus.UNKNOWN.name())
                    .putString("debug_geography", DebugGeography.DEBUG_GEOGRAPHY_EEA.name()).commit();
            assertEquals(0, mainBanner(main).getChildCount());

            // Unknown consent outside the EEA goes on to the banner.
            consent.edit().putString("debug_geography", DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA.name()).commit();
            LinearLayout banner = mainBanner(main);
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        }
    }

    @Test
    public void facebookSettingsInTheWallpaperSearchGrid() throws IOException {
        MainActivity[] main = new MainActivity[1];
        try (Replies settings = Replies.settings("facebook_banner_ad", "true", "facebook_interstital_ad", "true",
                "facebook_interstital_ad_click", "3", "facebook_native_ad", "true", "facebook_native_ad_click", "3")) {
            assertTrue(mainBanner(main).getChildAt(0) instanceof com.facebook.ads.AdView);

            AppConfig.searchQuery = "";
            SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class, new Intent()).setup().get();
            assertTrue(((LinearLayout) search.findViewById(R.id.ll_ad_search)).getChildAt(0) instanceof com.facebook.ads.AdView);
            // 12 portrait wallpapers, a slot after every 3 but not after the last: 12 + 3, footer.
            RecyclerView grid = search.findViewById(R.id.rv_wall_by_cat);
            Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 16);
            assertEquals(16, grid.getAdapter().getItemCount());
            assertEquals(1003, inner(grid).getItemViewType(3));
            assertEquals(1007, inner(grid).getItemViewType(7));
            assertEquals(1, inner(grid).getItemViewType(8)); // every wallpaper cell shares one type
            assertEquals(-1, inner(grid).getItemViewType(15));

            // Position 4 is the 4th wallpaper (index 3); of 3 taps one goes through the interstitial.
            assertEquals(1, tapsWaitingForAd(grid, 4, 3, WallPaperDetailsActivity.class, 3));
        }
    }
}
