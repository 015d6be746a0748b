// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats), whose ad servers
// cannot be reached here: holds the Image type a native ad's icon is given as.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
