// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad servers cannot be
// reached here: the banner sizes (width/height in dp; -1 full width, -2 automatic height).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
