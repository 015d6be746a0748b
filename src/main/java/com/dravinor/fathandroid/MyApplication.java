/*
 * Runs process-wide setup once, before any activity. It enables multidex and installs the default
 * font through ViewPump. It starts analytics, crash reporting, push notifications, image loading
 * and ads. It also preloads a list from the local cache database into AppConfig.colorList.
 */
package com.dravinor.fathandroid;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before other code touches classes held in secondary dex
        // files.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be initialised before any activity wraps its context with ViewPumpContextWrapper.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/poppins_med.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        FirebaseAnalytics.getInstance(getApplicationContext());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Database failures are caught and printed so startup continues; colorList may then be
        // left empty or unchanged.
        try {
            CacheManager dbHelper = new CacheManager(getApplicationContext());
            // Calls the helper's onCreate explicitly with a writable database on every app start.
            dbHelper.onCreate(dbHelper.getWritableDatabase());
            // Clearing first makes the list hold exactly what getColors returns.
            AppConfig.colorList.clear();
            AppConfig.colorList.addAll(dbHelper.getColors());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        OneSignal.startInit(this).unsubscribeWhenNotificationsAreDisabled(true).init();
        Fresco.initialize(this);
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(getApplicationContext(),getApplicationContext().getResources().getString(R.string.admob_app_id));
    }

}
