/*
 * Keeps login, remember-me, saved credentials, the GIF switch and the wallpaper orientation in the
 * private "setting" SharedPreferences file. Each getter reads one key with a fixed default. Each
 * setter writes through the one shared Editor and calls apply(), so later reads in this process
 * see the new value before it reaches disk.
 */
package com.dravinor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravinor.model.Session;

public class DeviceHelper {

    private static final String PREF_NAME = "setting";
    private static final String TAG_FIRST_LAUNCH = "firstopen";
    private static final String TAG_LOGGED_IN = "loggedin";
    private static final String TAG_REMEMBER = "rem";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PASSWORD = "pass";
    private static final String TAG_GIF = "gif";
    private static final String TAG_WALL_TYPE = "walltype";

    private SharedPreferences sharedPreferences;
    /**
     * Made once in the constructor and reused by every setter; each apply() commits whatever it
     * holds at that moment.
     */
    private SharedPreferences.Editor editor;

    public DeviceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public boolean isFirstLaunch() {
        // Defaults to true until setFirstLaunch stores a value, so a fresh install reads as a
        // first launch.
        return sharedPreferences.getBoolean(TAG_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(Boolean flag) {
        editor.putBoolean(TAG_FIRST_LAUNCH, flag);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(TAG_LOGGED_IN, false);
    }

    public void setLoggedIn(Boolean isLoggedIn) {
        editor.putBoolean(TAG_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    public boolean isRememberMe() {
        return sharedPreferences.getBoolean(TAG_REMEMBER, false);
    }

    public void setRememberMe(Boolean isRemember) {
        editor.putBoolean(TAG_REMEMBER, isRemember);
        editor.apply();
    }

    /**
     * The remember flag, the session's email and the given password go out in one apply, so they
     * are written together; TAG_REMEMBER is the same key that setRememberMe writes.
     */
    public void saveCredentials(Session session, Boolean rememberMe, String password) {
        editor.putBoolean(TAG_REMEMBER, rememberMe);
        editor.putString(TAG_EMAIL, session.getEmail());
        editor.putString(TAG_PASSWORD, password);
        editor.apply();
    }

    public String getSavedEmail() {
        return sharedPreferences.getString(TAG_EMAIL, "");
    }

    public String getSavedPassword() {
        return sharedPreferences.getString(TAG_PASSWORD, "");
    }

    public boolean isGifEnabled() {
        return sharedPreferences.getBoolean(TAG_GIF, true);
    }

    public void setGifEnabled(Boolean isEnabled) {
        editor.putBoolean(TAG_GIF, isEnabled);
        editor.apply();
    }

    public String getWallType() {
        // Without a stored value this is "Portrait"; CategoryWallsFragment compares the result
        // with R.string.landscape to choose its column count.
        return sharedPreferences.getString(TAG_WALL_TYPE, "Portrait");
    }

    public void setWallType(String wallType) {
        editor.putString(TAG_WALL_TYPE, wallType);
        editor.apply();
    }
}
