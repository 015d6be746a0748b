/*
 * Feeds a wallpaper grid. Non-null UserProfile entries become image tiles with a favourite toggle,
 * null entries become native ad slots, and one extra position after the last entry is a progress
 * footer. The constructor starts loading ads from AdMob or Facebook, depending on AppConfig flags.
 * The loaders' callbacks fill admobAds or set adsLoaded, so ad slots bound before then stay empty.
 * Favourites go through CacheManager, and image taps are reported to the IndexCallback by adapter
 * position. destroyAds releases the ads collected in both lists and is left for the owner to call.
 */
package com.dravinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.callback.IndexCallback;
import com.dravinor.fathandroid.R;
import com.dravinor.model.UserProfile;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.WallpaperApi;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.like.LikeButton;
import com.like.OnLikeListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallpaperAdapter extends RecyclerView.Adapter {
    private WallpaperApi helper;
    private CacheManager favorites;
    private Context context;
    private ArrayList<UserProfile> items;
    private IndexCallback clickListener;
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Set to true by either network's success callback and never reset to false.
     */
    private Boolean adsLoaded;
    private AdLoader admobLoader;
    private List<UnifiedNativeAd> admobAds;
    private ArrayList<NativeAd> facebookAds;
    private NativeAdsManager nativeAdsManager;
    /**
     * The most recently created footer holder, kept so hideProgressBar can reach the footer's
     * progress bar from outside binding.
     */
    private ProgressViewHolder footer;
    /**
     * Images use type 1 and the footer uses -1, while ad slots use 1000 plus their position, so ad
     * types never collide with these two.
     */
    private final int imageViewType = 1;
    private final int progressViewType = -1;

    public WallpaperAdapter(Context context, ArrayList<UserProfile> items, IndexCallback clickListener) {
        this.adsLoaded = false;
        this.admobLoader = null;
        this.admobAds = new ArrayList<>();
        this.facebookAds = new ArrayList<>();
        this.items = items;
        this.context = context;
        this.favorites = new CacheManager(context);
        this.helper = new WallpaperApi(context);
        this.clickListener = clickListener;
        // The tile height is 1.55 times the column width; for example, a width of 300 gives a
        // height of 465.
        this.imageWidth = helper.getColumnWidth(3, 3);
        this.imageHeight = (int) (imageWidth * 1.55);
        loadAds();
    }

    /**
     * First registers each asset view with the UnifiedNativeAdView, then fills every optional
     * asset or hides it when the ad lacks it. setNativeAd comes last so the ad is attached only
     * after all assets are in place. Missing assets mostly use INVISIBLE, which keeps their layout
     * space. A missing icon uses GONE, which collapses it.
     */
    private void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }

        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);
    }

    /**
     * AdMob wins when both flags are set; with neither flag set, nothing loads and adsLoaded stays
     * false.
     */
    private void loadAds() {
        if (AppConfig.nativeAdEnabled) {
            admobLoader = new AdLoader.Builder(context, AppConfig.nativeAdId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Each arriving AdMob ad is appended here, and adsLoaded turns true
                            // after the first one. Binding, however, shows AdMob ads only once
                            // five have arrived.
                            admobAds.add(unifiedNativeAd);
                            adsLoaded = true;
                        }
                    }).withAdListener(new AdListener() {
                        // A failed load leaves the list and flag unchanged, so ad slots stay
                        // empty.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }
                    }).build();
            // Requests up to five AdMob ads in one call.
            admobLoader.loadAds(new AdRequest.Builder().build(), 5);
        } else if (AppConfig.facebookNativeAdEnabled) {
            // The Facebook manager is asked for five ads. After onAdsLoaded, binding pulls them
            // one at a time with nextNativeAd.
            nativeAdsManager = new NativeAdsManager(context, AppConfig.facebookNativeAdId, 5);
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    adsLoaded = true;
                }

                @Override
                public void onAdError(AdError adError) {

                }
            });

            nativeAdsManager.loadAds();
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer, so an empty list still has a count of 1.
        return items.size() + 1;
    }

    /**
     * The footer is the position equal to items.size(). A null entry marks an ad slot and gets its
     * own view type, e.g. a null at position 8 gets type 1008. RecyclerView pools holders by type,
     * so an ad holder only ever comes back to the same position and keeps the ad it already shows.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooter(position))
            return progressViewType;

        if (items.get(position) == null) {
            return position + 1000;
        }

        return imageViewType;
    }

    /**
     * Maps an adapter position to the index of the same entry in another list using equals;
     * returns -1 if that list lacks it. The position must be below items.size(), not the footer.
     */
    public int indexInList(int index, ArrayList<UserProfile> sourceList) {
        return sourceList.indexOf(items.get(index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == progressViewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_progressbar, viewGroup, false);
            // The footer holder is remembered for hideProgressBar.
            return footer = new ProgressViewHolder(itemView);
        } else if (viewType >= 1000) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_ads, viewGroup, false);
            return new AdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_image_wall, viewGroup, false);
            return new ImageViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).favButton.setLiked(favorites.isGifSaved(items.get(i).getId()));

            ((ImageViewHolder) holder).categoryText.setVisibility(View.INVISIBLE);

            // The overlay covers the bottom 40% of the tile; for example, a height of 465 gives an
            // overlay 186 pixels tall.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,
                    (int) (imageHeight * 0.4));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((ImageViewHolder) holder).overlayView.setLayoutParams(params);

            ((ImageViewHolder) holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ImageViewHolder) holder).imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            ((ImageViewHolder) holder).imageView.setImageURI(Uri.parse(items.get(i).getImage()));

            ((ImageViewHolder) holder).favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The position is read when the toggle fires, not captured at bind time, so
                    // the favourite saved is the entry at the holder's current place.
                    favorites.insertGif(items.get(holder.getAdapterPosition()));
                    helper.showSnackBar(((ImageViewHolder) holder).rootLayout, context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favorites.deleteGif(items.get(holder.getAdapterPosition()).getId());
                    helper.showSnackBar(((ImageViewHolder) holder).rootLayout, context.getString(R.string.removed_from_fav));
                }
            });

            ((ImageViewHolder) holder).imageView                                           .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the holder's current adapter position at click time.
                    clickListener.onIndexSelected(holder.getAdapterPosition());
                }
            });
        } else if (holder instanceof AdViewHolder) {
            if (adsLoaded) {
                // A container that already has a child was filled on an earlier bind, so it is
                // left alone rather than filled twice.
                if (((AdViewHolder) holder).adContainer.getChildCount() == 0) {
                    if (AppConfig.nativeAdEnabled) {
                        // Nothing is shown until five AdMob ads have arrived. A random ad is then
                        // picked for each slot, so the same ad can appear in several slots.
                        if (admobAds.size() >= 5) {
                            Random random = new Random();
                            int randomInt = random.nextInt(admobAds.size());

                            // Inflating through the Activity requires the adapter's context to be
                            // an Activity.
                            UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater()
                                    .inflate(R.layout.layout_native_ad_admob, null);
                            populateAdView(admobAds.get(randomInt), nativeAdView);
                            ((AdViewHolder) holder).adContainer.removeAllViews();
                            ((AdViewHolder) holder).adContainer.addView(nativeAdView);
                            ((AdViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // This branch runs whenever the AdMob flag is off, which, given that
                        // adsLoaded is true, means the Facebook manager reported success.
                        LinearLayout adView = (LinearLayout) ((Activity) context).getLayoutInflater()
                                .inflate(R.layout.layout_native_ad_fb, null);
                        com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                        LinearLayout adUnit = adView.findViewById(R.id.ad_unit);

                        NativeAd ad;
                        // Once five Facebook ads are cached, a slot reuses one of the first five
                        // at random; nextInt(5) yields 0 to 4, which all exist. Before that, each
                        // slot pulls a new ad from the manager and caches it.
                        if (facebookAds.size() >= 5) {
                            ad = facebookAds.get(new Random().nextInt(5));
                        } else {
                            ad = nativeAdsManager.nextNativeAd();
                            // When the manager has no ad to give, nothing is cached and the slot
                            // stays empty, so a later bind can try again.
                            if (ad != null)
                                facebookAds.add(ad);
                        }

                        // Setting the Text
                        if (ad != null) {
                            nativeAdTitle.setText(ad.getAdvertiserName());
                            nativeAdBody.setText(ad.getAdBodyText());
                            nativeAdSocialContext.setText(ad.getAdSocialContext());
                            sponsoredLabel.setText(ad.getSponsoredTranslation());
                            nativeAdCallToAction.setText(ad.getAdCallToAction());

                            // Show the call-to-action button only when the ad has one
                            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                            // Create the AdChoicesView
                            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                            // The AdChoices view is inserted at index 0 of its container.
                            adChoicesContainer.addView(adChoicesView, 0);

                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdIcon);
                            clickableViews.add(nativeAdMedia);
                            clickableViews.add(nativeAdCallToAction);

                            // Registers the whole row for the ad's interaction tracking, with the
                            // icon, media and call-to-action button as the clickable views.
                            ad.registerViewForInteraction(((AdViewHolder) holder).itemView,
                                    nativeAdMedia, nativeAdIcon, clickableViews);

                            ((AdViewHolder) holder).adContainer.addView(adView);
                        }
                    }
                }
            }
        } else {
            // A count of 1 means the list has no entries, so the footer hides its spinner instead
            // of showing endless loading.
            if (getItemCount() == 1) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private CircularProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        private AdViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * Before any footer holder exists, footer is null; the resulting exception is caught and
     * printed, so an early call has no visible effect.
     */
    public void hideProgressBar() {
        try {
            footer.progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the position one past the last entry is the footer.
     */
    public boolean isFooter(int position) {
        return position == items.size();
    }

    /**
     * Calls destroy on every AdMob ad and then every Facebook ad that was collected. An exception
     * stops the remaining calls and is printed.
     */
    public void destroyAds() {
        try {
            for (int i = 0; i < admobAds.size(); i++) {
                admobAds.get(i).destroy();
            }
            for (int i = 0; i < facebookAds.size(); i++) {
                facebookAds.get(i).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one image tile's views: the root layout used for snackbars, the bottom overlay, the
     * category label, the image and the favourite toggle.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private View overlayView;
        private TextView categoryText;
        private SimpleDraweeView imageView;
        private LikeButton favButton;

        private ImageViewHolder(View itemView) {
            super(itemView);

            categoryText = itemView.findViewById(R.id.tv_wall_cat);
            overlayView = itemView.findViewById(R.id.view_wall);
            rootLayout = itemView.findViewById(R.id.rootlayout);
            favButton = itemView.findViewById(R.id.button_wall_fav);
            imageView = itemView.findViewById(R.id.my_image_view);
        }
    }
}
