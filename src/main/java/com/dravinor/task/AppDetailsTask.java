/*
 * Downloads app settings and copies them into static AppConfig fields: ad unit ids and switches
 * for two ad setups, click and interval counts, wallpaper orientation and GIF toggles, the package
 * name, and an AboutInfo built from the descriptive fields. work runs on the background thread. An
 * entry with a "success" key only sets success and message, and every other entry is read as the
 * settings record. onStart is called before the request, and onResult reports the outcome
 * afterwards.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.DetailsCallback;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;
import com.dravinor.model.AboutInfo;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsTask extends AsyncTask<String, Void, String> {

    private DetailsCallback callback;
    private RequestBody request;
    private String success = "0";
    private String message = "";


    public AppDetailsTask(DetailsCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;

    }

    protected String work(String... params) {
        String result = "0";
        try {

            String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);
            JSONObject object = new JSONObject(response);
            // A reply without the HD_WALLPAPER key changes nothing in AppConfig, yet still yields
            // "1".
            if (object.has("HD_WALLPAPER")) {

                JSONArray array = object.getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Settings and status share one array, and the presence of "success" alone
                    // decides which branch an entry takes.
                    if (!jsonObject.has("success")) {
                        String appName = jsonObject.getString("app_name");
                        String appLogo = jsonObject.getString("app_logo");

                        String appDescription = jsonObject.getString("app_description");

                        String appVersion = jsonObject.getString("app_version");

                        String appAuthor = jsonObject.getString("app_author");
                        String appContact= jsonObject.getString("app_contact");

                        String appEmail  = jsonObject.getString("app_email");

                        String appWebsite = jsonObject.getString("app_website");

                        String appPrivacy = jsonObject.getString("app_privacy_policy");

                        String developedBy = jsonObject.getString("app_developed_by");

                        // AppConfig is written field by field as parsing goes. A missing key or
                        // bad number later in the entry throws after earlier fields were already
                        // set, leaving a mix of new and old values and a result of "0".
                        AppConfig.bannerAdId  = jsonObject.getString("banner_ad_id");
                        AppConfig.interstitialAdId = jsonObject.getString("interstital_ad_id");
                        AppConfig.nativeAdId = jsonObject.getString("admob_native_ad_id");
                        // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                        // "yes" or "" all give false.
                        AppConfig.bannerAdEnabled = Boolean.parseBoolean(jsonObject.getString("banner_ad"));
                        AppConfig.interstitialAdEnabled = Boolean.parseBoolean(jsonObject.getString("interstital_ad"));
                        AppConfig.nativeAdEnabled = Boolean.parseBoolean(jsonObject.getString("admob_nathive_ad"));

                        AppConfig.publisherId = jsonObject.getString("publisher_id");
                        // An empty count keeps the earlier value of
                        // AppConfig.interstitialAdClicks. "5" sets it to 5, while a non-numeric
                        // value such as "five" throws NumberFormatException and lands in the
                        // catch.
                        if (!jsonObject.getString("interstital_ad_click").equals("")) {

                            AppConfig.interstitialAdClicks = Integer.parseInt(jsonObject.getString("interstital_ad_click"));
                        }

                        // Same empty-string guard as above, applied to AppConfig.nativeAdInterval.
                        if (!jsonObject.getString("admob_native_ad_click").equals("")) {

                            AppConfig.nativeAdInterval = Integer.parseInt(jsonObject.getString("admob_native_ad_click"));
                        }

                        AppConfig.facebookBannerAdId = jsonObject.getString("facebook_banner_ad_id");

                        AppConfig.facebookInterstitialAdId = jsonObject.getString("facebook_interstital_ad_id");
                        AppConfig.facebookNativeAdId = jsonObject.getString("facebook_native_ad_id");

                        AppConfig.facebookBannerAdEnabled = Boolean.parseBoolean(jsonObject.getString("facebook_banner_ad"));
                        AppConfig.facebookInterstitialAdEnabled = Boolean.parseBoolean(jsonObject.getString("facebook_interstital_ad"));
                        AppConfig.facebookNativeAdEnabled = Boolean.parseBoolean(jsonObject.getString("facebook_native_ad"));

                        // These two counts follow the same rule: an empty value keeps the old
                        // count, and anything else must parse as an int.
                        if (!jsonObject.getString("facebook_interstital_ad_click").equals("")) {

                            AppConfig.facebookInterstitialAdClicks = Integer.parseInt(jsonObject.getString("facebook_interstital_ad_click"));
                        }

                        if (!jsonObject.getString("facebook_native_ad_click").equals("")) {

                            AppConfig.facebookNativeAdInterval = Integer.parseInt(jsonObject.getString("facebook_native_ad_click"));
                        }

                        AppConfig.gifEnabled = Boolean.parseBoolean(jsonObject.getString("gif_on_off"));

                        AppConfig.portraitEnabled = Boolean.parseBoolean(jsonObject.getString("portrait"));

                        AppConfig.landscapeEnabled = Boolean.parseBoolean(jsonObject.getString("landscape"));

                        AppConfig.squareEnabled = Boolean.parseBoolean(jsonObject.getString("square"));
                        AppConfig.packageName = jsonObject.getString("package_name");

                        // AboutInfo is built last, after every ad and toggle field above was read,
                        // so AppConfig.settings is replaced only when the whole entry parsed.
                        AppConfig.settings = new AboutInfo(appName, appLogo, appDescription,
                                appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacy, developedBy);

                    } else {
                        success = jsonObject.getString("success");
                        message = jsonObject.getString("MSG");
                    }
                }
            }

            // Reached only when nothing threw; success and message hold whatever status entry the
            // server sent.
            result = "1";

        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    protected void deliver(String result) {
        callback.onResult(result, success, message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return work(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliver(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
