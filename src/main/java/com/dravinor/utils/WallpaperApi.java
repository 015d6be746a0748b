/*
 * Shared helpers for the screens. They build the encoded form body that server calls send, put
 * interstitial ads in front of navigation, add banner ads, and cover network checks, dialogs,
 * number and URL formatting, sizes from display metrics, bar colours and the login and logout
 * jumps. An instance holds only a Context and an optional MessageCallback, while the interstitial
 * counter is static and shared by all instances. showInterAd hands the caller's (position, action)
 * back through that callback, either at once or after an ad closes or fails.
 */
package com.dravinor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dravinor.callback.MessageCallback;
import com.dravinor.fathandroid.LoginActivity;
import com.dravinor.fathandroid.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class WallpaperApi {

    // Clicks counted across every screen, for the interstitial interval.
    private static int adCount = 0;

    private Context context;
    /**
     * Set only by the two-argument constructor; showInterAd calls it on every branch.
     */
    private MessageCallback callback;

    public WallpaperApi(Context context) {
        this.context = context;
    }

    public WallpaperApi(Context context, MessageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every key is added even when its value is empty, so each call sends the same key set, and
     * callers pass "" for the ones they don't use. The JSON text goes through
     * RequestSigner.base64Encode and is sent as the single form field "data".
     */
    public RequestBody getAPIRequest(String method, int page, String deviceId, String wallType, String catId,
                                     String searchText, String itemId, String rate, String name, String email,
                                     String password, String phone, String userId, String reportType) {
        // Gson turns a new RequestSigner's fields into the starting JSON object; the properties
        // added below are placed into it and replace any member of the same name.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new RequestSigner());
        jsObj.addProperty("method_name", method);
        // Sent as text, so page 2 appears as "page":"2" rather than as a JSON number.
        jsObj.addProperty("page", String.valueOf(page));
        jsObj.addProperty("device_id", deviceId);
        jsObj.addProperty("wall_type", wallType);
        jsObj.addProperty("cat_id", catId);
        jsObj.addProperty("search_text", searchText);
        jsObj.addProperty("post_id", itemId);
        jsObj.addProperty("rate", rate);
        jsObj.addProperty("name", name);
        jsObj.addProperty("email", email);
        jsObj.addProperty("password", password);
        jsObj.addProperty("phone", phone);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("report_type", reportType);

        return new FormBody.Builder()
                .add("data", RequestSigner.base64Encode(jsObj.toString()))
                .build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, and that counts as
        // offline; a network that exists but is not connected also counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Google's interstitial is checked first, and Facebook's only when Google's is disabled. When
     * an ad is tried, onMessage runs after it closes or fails to load; otherwise it runs at once.
     * Example with an interval of 3: calls one and two go straight on, call three loads an ad, and
     * call six loads the next.
     */
    public void showInterAd(final int position, final String action) {
        if (AppConfig.interstitialAdEnabled) {
            // The count is raised before the modulo test, so the first call gives 1 and the first
            // ad comes on the interval's own multiple.
            adCount = adCount + 1;
            if (adCount % AppConfig.interstitialAdClicks == 0) {
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(AppConfig.interstitialAdId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is shown from the listener as soon as loading finishes.
                        interstitialAd.show();
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        callback.onMessage(position, action);
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        callback.onMessage(position, action);
                        super.onAdFailedToLoad(errorCode);
                    }
                });
                // Loading is asynchronous, so this method returns before the ad or the callback
                // appears.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            } else {
                callback.onMessage(position, action);
            }
        } else if (AppConfig.facebookInterstitialAdEnabled) {
            adCount = adCount + 1;
            if (adCount % AppConfig.facebookInterstitialAdClicks == 0) {
                // Facebook's interstitial takes its placement id in the constructor instead of
                // through a setter.
                final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context, AppConfig.facebookInterstitialAdId);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Dismissal and errors both continue with the caller's action; the
                        // display, click and impression events do nothing.
                        callback.onMessage(position, action);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        callback.onMessage(position, action);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                interstitialAd.loadAd();
            } else {
                callback.onMessage(position, action);
            }
        } else {
            callback.onMessage(position, action);
        }
    }

    /**
     * Adds at most one banner per call, Google's smart banner before Facebook's 50dp banner; with
     * neither enabled the layout is left untouched. Every call appends a new view, so two calls
     * give two banners.
     */
    public void showBannerAd(LinearLayout layout) {
        if (AppConfig.bannerAdEnabled) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConfig.bannerAdId);
            adView.loadAd(new AdRequest.Builder().build());
            layout.addView(adView);
        } else if (AppConfig.facebookBannerAdEnabled) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, AppConfig.facebookBannerAdId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adView.loadAd();
            layout.addView(adView);
        }
    }

    public void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The empty OK listener still closes the dialog, because AlertDialog dismisses itself on a
        // button press.
        builder.show();
    }

    /**
     * Divides by 1000 until the value is under 1000 or the last suffix is reached, then prints at
     * most one decimal with a '.' separator whatever the device locale. Examples: 950 gives "950",
     * 1500 gives "1.5K" and 2,340,000 gives "2.3M"; past trillions the number keeps growing, so
     * 5e15 gives "5000T".
     */
    public String formatCount(double count) {
        String[] suffix = {"", "K", "M", "B", "T"};
        int index = 0;
        while (count >= 1000 && index < suffix.length - 1) {
            count = count / 1000;
            index++;
        }
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(count) + suffix[index];
    }

    public GradientDrawable createButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The 25dp radius is converted to pixels with the display density, so the rounding looks
        // the same on every screen.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()));
        return drawable;
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public int getColumnWidth(int columns, int spacingDp) {
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
        // columns + 1 gaps are taken off: one before each column and one at the far edge. Example:
        // a 1080 px screen with 3 columns and 4dp spacing at density 2.625 (10.5 px) gives (1080 −
        // 4 × 10.5) / 3 = 346 px. The cast drops any fraction.
        return (int) ((getScreenWidth() - ((columns + 1) * spacing)) / columns);
    }

    public String getImageUrl(String url, String from) {
        // Absolute http or https URLs pass through unchanged; anything else is treated as a path
        // and appended to AppConfig.imagesUrl.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return AppConfig.imagesUrl + url;
    }

    public String encodeUrl(String url) {
        try {
            // Java always supports UTF-8, so the catch path that returns the input unchanged is
            // not normally reached. Example: "a b/c" becomes "a+b%2Fc", with spaces written as
            // '+'.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    public String decodeUrl(String encoded) {
        try {
            // Reverses encodeUrl, turning '+' back into spaces and %XX sequences into UTF-8
            // characters.
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return encoded;
        }
    }

    public void applyStatusBarStyle(Window window) {
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void applyNavigationBarStyle(Window window) {
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        // The "from" extra is "app" here and "" in logout, which lets LoginActivity tell the two
        // entries apart.
        context.startActivity(intent);
    }

    public void handleLoginClick() {
        // Acts as a toggle: it logs out when AppConfig marks a user as logged in, and otherwise
        // opens login. The logout branch casts the context, so it must be an Activity there.
        if (AppConfig.isLoggedIn) {
            logout((Activity) context);
        } else {
            openLogin();
        }
    }

    public void logout(Activity activity) {
        // Resets the global login state in AppConfig and also the stored flag, so
        // DeviceHelper.isLoggedIn reads false afterwards as well.
        AppConfig.isLoggedIn = false;
        AppConfig.session = null;
        DeviceHelper deviceHelper = new DeviceHelper(activity);
        deviceHelper.setLoggedIn(false);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("from", "");
        // CLEAR_TOP removes any activities above an existing LoginActivity, and finish() ends the
        // calling screen so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
