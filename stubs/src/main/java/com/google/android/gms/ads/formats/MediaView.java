// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats), whose ad servers
// cannot be reached here: the frame a native ad's main image or video goes in; it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
