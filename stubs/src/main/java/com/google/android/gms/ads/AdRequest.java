// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad servers cannot be
// reached here: an empty ad request; ERROR_CODE_NO_FILL is the code the stand-in loaders fail with.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
