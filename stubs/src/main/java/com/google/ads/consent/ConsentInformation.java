// Stand-in for Google's Consent SDK (com.google.ads.consent), whose consent servers cannot be
// reached here: keeps the consent status and debug geography in the app's SharedPreferences
// (status NON_PERSONALIZED until one is stored) and answers an update request with the stored status,
// from the main looper as the SDK answers asynchronously. Only the EEA debug geography counts as
// a request from the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFS = "mobileads_consent";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.NON_PERSONALIZED.name()));
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.valueOf(prefs.getString("debug_geography", DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
