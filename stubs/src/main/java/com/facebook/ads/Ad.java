// Stand-in for Facebook Audience Network (com.facebook.ads), whose ad servers cannot be reached
// here: what every ad object is, as handed to the listener callbacks.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
