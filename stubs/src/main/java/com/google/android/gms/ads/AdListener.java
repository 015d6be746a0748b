// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad servers cannot be
// reached here: the ad event callbacks, empty unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
