/*
 * Loads the category list and builds a BannerItem for each entry, which is both collected in a
 * list for the callback and stored through CacheManager.insertCat. onPreExecute calls
 * cache.clearCats on the UI thread before the request starts, so that call runs ahead of every
 * insertCat made in work. The callback receives the status string, the server's success and
 * message, and the list.
 */
package com.dravinor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dravinor.callback.BannerCallback;
import com.dravinor.model.BannerItem;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTask extends AsyncTask<String, Void, String> {

    private CacheManager cache;
    private BannerCallback callback;
    private RequestBody request;
    private String success = "0";
    private String message = "";
    /**
     * Filled on the background thread and handed whole to onResult. After a failure it holds
     * whatever entries were parsed before the exception.
     */
    private ArrayList<BannerItem> data;

    public CategoryTask(Context context, BannerCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;
        this.data = new ArrayList<>();
        cache = new CacheManager(context);
    }

    protected String work(String... params) {
        String result = "0";
        try {
            String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {

                JSONObject category = array.getJSONObject(i);
                if(!category.has("success")){
                    String id = category.getString("cid");
                    String title = category.getString("category_name");
                    String path = category.getString("category_image");
                    // Only spaces are encoded: "sea view.jpg" becomes "sea%20view.jpg", and other
                    // characters pass through unchanged.
                    path = path.replace(" ","%20");
                    String thumbPath = category.getString("category_image_thumb");
                    thumbPath = thumbPath.replace(" ","%20");
                    String totalWalls = category.getString("category_total_wall");
                    BannerItem item = new BannerItem(id, title, path, thumbPath, totalWalls);
                    data.add(item);
                    cache.insertCat(item);
                }
                else{
                    success = category.getString("success");
                    message = category.getString("MSG");
                }
            }

            // The catch leaves result at its initial "0", so any request or parse exception
            // reports "0" along with the partial list.
            result = "1";

        } catch (Exception e) {

            e.printStackTrace();

        }

        return result;
    }

    protected void deliver(String result) {
        callback.onResult(result, success, message, data);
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
        cache.clearCats();
        callback.onStart();
        super.onPreExecute();
    }
}
