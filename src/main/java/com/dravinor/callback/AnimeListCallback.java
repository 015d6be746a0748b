package com.dravinor.callback;

import com.dravinor.model.Wallpaper;

import java.util.ArrayList;

/**
 * Callback interface for retrieving wallpapers list
 */
public interface AnimeListCallback {
    /**
     * Called when the wallpapers list retrieval operation starts
     */
    void onStart();

    /**
     * Called when the wallpapers list retrieval operation completes
     * @param success Success status
     * @param resultCode Result code from the backend
     * @param errorMsg Optional error message
     * @param wallpapersList List of retrieved wallpapers
     * @param totalCount Total count reported with the list
     */
    void onResult(String success, String resultCode, String errorMsg, ArrayList<Wallpaper> wallpapersList, int totalCount);
}
