// Stand-in for Facebook Audience Network (com.facebook.ads), whose ad servers cannot be reached
// here: the banner size (height in dp, full width).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
