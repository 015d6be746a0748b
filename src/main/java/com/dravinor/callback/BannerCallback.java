package com.dravinor.callback;

import com.dravinor.model.BannerItem;

import java.util.ArrayList;

/**
 * Callback interface for banner retrieval operations
 */
public interface BannerCallback {
    /**
     * Called before the banner fetch operation starts
     */
    void onStart();

    /**
     * Called when the banner fetch completes
     * @param success Success status
     * @param resultCode Result code from the backend
     * @param message Optional message
     * @param banners List containing the retrieved banners
     */
    void onResult(String success, String resultCode, String message, ArrayList<BannerItem> banners);
}
