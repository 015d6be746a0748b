/*
 * Loads the home screen in one request: featured, latest and popular wallpapers, plus categories
 * and colors, each read from its own array inside the HD_WALLPAPER object. Wallpapers and colors
 * are also written through CacheManager, and onPreExecute calls that manager's clear methods on
 * the UI thread before work runs. All five lists go to LibraryCallback.onResult together, with the
 * status given as "true" or "false".
 */
package com.dravinor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dravinor.callback.LibraryCallback;
import com.dravinor.model.BannerItem;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeLoadTask extends AsyncTask<String, Void, Boolean> {

    private CacheManager cache;
    private LibraryCallback callback;
    private RequestBody request;
    /**
     * An AsyncTask instance runs only once, so these lists start empty for each run. They are
     * filled on the background thread and read in deliver.
     */
    private ArrayList<Wallpaper> featured, latest, popular;
    private ArrayList<BannerItem> categories;
    private ArrayList<CategoryItem> colors;

    public HomeLoadTask(Context context, LibraryCallback loadCallback, RequestBody request) {
        cache = new CacheManager(context);
        this.callback = loadCallback;
        this.request = request;
        featured = new ArrayList<Wallpaper>();
        popular = new ArrayList<Wallpaper>();
        latest = new ArrayList<Wallpaper>();
        categories = new ArrayList<BannerItem>();
        colors = new ArrayList<CategoryItem>();
    }

    protected Boolean work(String... params) {
        // Starts true and turns false on any exception. A run that parsed every section reports
        // "true" even when all the arrays were empty.
        boolean isWorkDone = true;
        String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

        try {
            // HD_WALLPAPER is read here as an object whose keys name the sections, not as an
            // array.
            JSONObject object = new JSONObject(response).getJSONObject("HD_WALLPAPER");

            // Sections are parsed in a fixed order, and an exception in one stops every later
            // section. With a bad latest entry, featured is complete, latest is partial and the
            // rest stay empty.
            JSONArray featuredArray = object.getJSONArray("featured_wallpaper");
            for (int i = 0; i < featuredArray.length(); i++) {
                JSONObject wallpaper = featuredArray.getJSONObject(i);
                String id = wallpaper.getString("id");
                String catId = wallpaper.getString("cid");
                String catName = wallpaper.getString("category_name");
                String imageUrl = wallpaper.getString("wallpaper_image");
                // Only spaces are replaced: "blue sky.jpg" becomes "blue%20sky.jpg".
                imageUrl = imageUrl.replace(" ", "%20");
                String thumbUrl = wallpaper.getString("wallpaper_image_thumb");
                thumbUrl = thumbUrl.replace(" ", "%20");
                String totalViews = wallpaper.getString("total_views");
                String totalVotes = wallpaper.getString("total_rate");
                String rating = wallpaper.getString("rate_avg");
                String tags = wallpaper.getString("wall_tags");
                String type = wallpaper.getString("wallpaper_type");
                // Inside each wallpaper loop this local String shadows the colors field; the field
                // list is only reached in the color loop below.
                String colors = wallpaper.getString("wall_colors");
                // No download count is read from the reply, so each Wallpaper is built with an
                // empty one.
                String totalDownload = "";
                Wallpaper item = new Wallpaper(id, catId, catName, imageUrl, thumbUrl, colors, totalViews, totalVotes, rating,  totalDownload, tags, type);
                featured.add(item);
                // Each featured item is cached as soon as it is built, so cached rows exist even
                // if a later section fails.
                cache.insertWallpaper(item, "featured");
            }

            JSONArray latestArray = object.getJSONArray("latest_wallpaper");

            for (int i = 0; i < latestArray.length(); i++) {
                JSONObject wallpaper = latestArray.getJSONObject(i);
                String id = wallpaper.getString("id");
                String catId = wallpaper.getString("cid");
                String catName = wallpaper.getString("category_name");
                String imageUrl = wallpaper.getString("wallpaper_image");
                imageUrl = imageUrl.replace(" ", "%20");
                String thumbUrl = wallpaper.getString("wallpaper_image_thumb");
                thumbUrl = thumbUrl.replace(" ", "%20");
                String totalViews = wallpaper.getString("total_views");
                String totalVotes = wallpaper.getString("total_rate");
                String rating = wallpaper.getString("rate_avg");
                String tags = wallpaper.getString("wall_tags");
                String type = wallpaper.getString("wallpaper_type");
                String colors = wallpaper.getString("wall_colors");
                String totalDownload = "";
                Wallpaper item = new Wallpaper(id, catId, catName, imageUrl, thumbUrl, colors, totalViews, totalVotes, rating,  totalDownload, tags, type);
                cache.insertWallpaper(item, "latest");
                latest.add(item);
            }

            JSONArray popularArray = object.getJSONArray("popular_wallpaper");

            for (int i = 0; i < popularArray.length(); i++) {
                JSONObject wallpaper = popularArray.getJSONObject(i);
                String id = wallpaper.getString("id");
                String catId = wallpaper.getString("cid");
                String catName = wallpaper.getString("category_name");
                String imageUrl = wallpaper.getString("wallpaper_image");
                imageUrl = imageUrl.replace(" ", "%20");
                String thumbUrl = wallpaper.getString("wallpaper_image_thumb");
                thumbUrl = thumbUrl.replace(" ", "%20");
                String totalViews = wallpaper.getString("total_views");
                String totalVotes = wallpaper.getString("total_rate");
                String rating = wallpaper.getString("rate_avg");
                String tags = wallpaper.getString("wall_tags");
                String type = wallpaper.getString("wallpaper_type");
                String colors = wallpaper.getString("wall_colors");
                String totalDownload = "";
                Wallpaper item = new Wallpaper(id, catId, catName, imageUrl, thumbUrl, colors, totalViews, totalVotes, rating,  totalDownload, tags,type );
                // Popular items are also inserted under "latest", so that table holds both
                // sections, and the "latest" clear in onPreExecute covers both.
                cache.insertWallpaper(item, "latest");
                popular.add(item);
            }

            // Categories are only collected for the callback; this task writes none of them to the
            // cache.
            JSONArray categoriesArray = object.getJSONArray("wallpaper_category");
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject category = categoriesArray.getJSONObject(i);
                String id = category.getString("cid");
                String title = category.getString("category_name");
                String path = category.getString("category_image");
                path = path.replace(" ","%20");
                String thumbPath = category.getString("category_image_thumb");
                thumbPath = thumbPath.replace(" ","%20");
                String totalWalls = category.getString("category_total_wall");
                BannerItem item = new BannerItem(id, title, path, thumbPath, totalWalls);
                categories.add(item);
            }


            JSONArray colorArray = object.getJSONArray("wallpaper_colors");
            for (int i = 0; i < colorArray.length(); i++) {
                JSONObject color = colorArray.getJSONObject(i);
                String id = color.getString("color_id");
                String title = color.getString("color_name");
                String code = color.getString("color_code");
                CategoryItem item = new CategoryItem(id, title, code);
                colors.add(item);
                // Colors are cached one by one, matching the clearColors call made before the run.
                cache.insertColor(item);
            }

        } catch (Exception e) {
            // The lists keep the items parsed before the failure, and they are still delivered.
            isWorkDone = false;
            e.printStackTrace();
        }

        return isWorkDone;
    }


    protected void deliver(Boolean result) {
        // String.valueOf gives "true" or "false" here, not the "1" or "0" that the String-based
        // tasks report.
        this.callback.onResult(String.valueOf(result), featured, latest, popular, categories, colors);
        super.onPostExecute(result);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        return work(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliver(result);
    }


    @Override
    protected void onPreExecute() {
        // These clear calls run on the UI thread before callback.onStart and before work, so they
        // always come ahead of the inserts made in work.
        cache.clearTable("latest");

        cache.clearTable("featured");
        cache.clearColors();
        callback.onStart();
        super.onPreExecute();
    }


}
