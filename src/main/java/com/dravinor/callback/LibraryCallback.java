package com.dravinor.callback;

import com.dravinor.model.BannerItem;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.Wallpaper;

import java.util.ArrayList;

/**
 * Callback interface for retrieving main library content
 */
public interface LibraryCallback {
    /**
     * Called when the library data retrieval operation starts
     */
    void onStart();

    /**
     * Called when the library data retrieval operation completes
     * @param success Success status
     * @param featuredList First list of wallpapers
     * @param latestList Second list of wallpapers
     * @param popularList Third list of wallpapers, the popular ones
     * @param bannersList List of banners
     * @param categoriesList List of categories
     */
    void onResult(String success, ArrayList<Wallpaper> featuredList, ArrayList<Wallpaper> latestList,
                  ArrayList<Wallpaper> popularList, ArrayList<BannerItem> bannersList,
                  ArrayList<CategoryItem> categoriesList);
}
