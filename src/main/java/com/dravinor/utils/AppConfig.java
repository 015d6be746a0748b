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


    public static String baseUrl = System.getProperty("dravinor.baseUrl", "http://backend.example/TestJan2020/api.php");
    public static final String imagesUrl = baseUrl.replace("api.php", "") + "images/";

    public static ArrayList<Wallpaper> itemList = new ArrayList<Wallpaper>();

    public static ArrayList<UserProfile> categoryList = new ArrayList<UserProfile>();

    public static ArrayList<CategoryItem> commentList = new ArrayList<CategoryItem>();

    public static File imageFile;
    public static Uri imageUri;

    public static int selectedIndex = 0;
    public static int pageIndex = 0;

    public static Session currentItem;
    public static AboutInfo settings;

    public static Boolean isLoggedIn = false;
    public static String userId = "";
    public static String userName = "";
    public static String userEmail = "";
    public static String userAvatar = "";

    public static Boolean showAds = false;

    public static Boolean notificationsEnabled = false;

    public static Boolean autoPlay = true;

    public static Boolean showComments = true;
    public static Boolean darkMode = false;
    public static Boolean showThumbnails = true;

    public static Boolean saveHistory = true;
    public static Boolean offlineMode = false;

    public static Boolean enableSearch = true;

    public static Boolean showRatings = true;
    public static Boolean showCategories = true;
    public static Boolean showNewReleases = true;

    public static String publisherId = "";
    public static String apiKey = "";
    public static String languageCode = "";

    public static String appVersion = "";
    public static String deviceId = "";
    public static String pushToken = "";
    public static String lastSyncTime = "";

    public static int itemsPerPage = 5;
    public static int gridColumns = 5;
    public static int sortMode = 0;

    public static int thumbnailSize = 12;
    public static int maxCacheSize = 12;

    public static Boolean isFirstRun = true;
    public static Boolean isDebugMode = true;

    public static String searchQuery = "";
    public static Boolean colorsEnabled = true;
    public static int columnWidth = 0;
    public static int columnHeight = 0;
    public static Boolean homeLoaded = false;

}
