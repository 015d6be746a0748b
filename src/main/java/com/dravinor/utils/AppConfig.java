/*
 * Holds the app's process-wide settings and shared state as public static fields, so any class can
 * read or overwrite them without an instance. ConsentManager, for example, reads publisherId from
 * here before it asks for consent. Every value starts from the default written below and lasts
 * only while the class stays loaded.
 */
package com.dravinor.utils;

import android.net.Uri;

import com.dravinor.model.AboutInfo;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.Session;
import com.dravinor.model.UserProfile;
import com.dravinor.model.Wallpaper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig implements Serializable {


    /**
     * The backend endpoint can be overridden through the dravinor.baseUrl system property, and the
     * default is used when that property is unset.
     */
    public static String baseUrl = System.getProperty("dravinor.baseUrl", "http://backend.example/TestJan2020/api.php");
    /**
     * Derived once, when the class is initialised: every "api.php" in baseUrl is removed and
     * "images/" is appended, so a base ending in /api.php gives the same folder followed by
     * /images/. Assigning baseUrl later does not change this value.
     */
    public static final String imagesUrl = baseUrl.replace("api.php", "") + "images/";

    /**
     * These lists start empty and are one shared instance for every reader, so clearing or
     * refilling one is seen everywhere at once.
     */
    public static ArrayList<Wallpaper> wallpaperList = new ArrayList<Wallpaper>();

    public static ArrayList<UserProfile> gifList = new ArrayList<UserProfile>();

    public static ArrayList<CategoryItem> colorList = new ArrayList<CategoryItem>();

    public static File imageFile;
    public static Uri imageUri;

    public static int selectedIndex = 0;
    public static int pageIndex = 0;

    public static Session session;
    public static AboutInfo settings;

    public static String packageName = "";
    public static String gifSearchQuery = "";
    public static String gifFileName = "";
    public static String gifFolder = "";

    public static Boolean profileUpdated = false;

    public static Boolean isLoggedIn = false;

    public static Boolean bannerAdEnabled = true;

    public static Boolean interstitialAdEnabled = true;
    public static Boolean nativeAdEnabled = false;
    public static Boolean facebookBannerAdEnabled = true;

    public static Boolean facebookInterstitialAdEnabled = true;
    public static Boolean facebookNativeAdEnabled = false;

    public static Boolean gifEnabled = true;

    public static Boolean portraitEnabled = true;
    public static Boolean landscapeEnabled = true;
    public static Boolean squareEnabled = true;

    public static String publisherId = "";
    public static String bannerAdId = "";
    public static String interstitialAdId = "";

    public static String nativeAdId = "";
    public static String facebookBannerAdId = "";
    public static String facebookInterstitialAdId = "";
    public static String facebookNativeAdId = "";

    public static int interstitialAdClicks = 5;
    public static int facebookInterstitialAdClicks = 5;
    public static int sortMode = 0;

    public static int nativeAdInterval = 12;
    public static int facebookNativeAdInterval = 12;

    public static Boolean isFirstRun = true;
    public static Boolean loginEnabled = true;

    public static String searchQuery = "";
    public static Boolean colorsEnabled = true;
    public static int columnWidth = 0;
    public static int columnHeight = 0;
    public static Boolean homeLoaded = false;

}
