// Stand-in for Facebook Audience Network (com.facebook.ads), whose ad servers cannot be reached
// here: the native ad's texts the app shows, the call that makes its views clickable and its
// release. The stand-in NativeAdsManager never produces one.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public abstract class NativeAd {

    public abstract String getAdvertiserName();

    public abstract String getAdBodyText();

    public abstract String getAdSocialContext();

    public abstract String getSponsoredTranslation();

    public abstract String getAdCallToAction();

    public abstract boolean hasCallToAction();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
            List<View> clickableViews);

    public abstract void destroy();
}
