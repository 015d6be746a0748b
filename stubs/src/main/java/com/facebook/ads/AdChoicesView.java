// Stand-in for Facebook Audience Network (com.facebook.ads), whose ad servers cannot be reached
// here: the "AdChoices" badge view of a native ad; it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
