// Stand-in for Facebook Audience Network (com.facebook.ads), whose ad servers cannot be reached
// here: a banner view that loads no ad and so stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    public void loadAd() {
    }
}
