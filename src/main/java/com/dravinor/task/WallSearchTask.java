/*
 * Fetches one page of wallpapers from AppConfig.baseUrl in the background and turns each object of
 * the HD_WALLPAPER array into a Wallpaper. The same array may also carry a status record with
 * success and MSG, which fills status and message instead of adding a wallpaper. On the UI thread
 * the listener receives onStart first, then onResult with the result flag, status, message, the
 * collected list and the total count num.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.AnimeListCallback;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads wallpapers from the server along with the total count
 */

public class WallSearchTask extends AsyncTask<String, Void, String> {

    private String status = "0";
    private String message = "";
    private int num = -1;
    private AnimeListCallback listener;
    private RequestBody call;
    private ArrayList<Wallpaper> wallpapers;

    public WallSearchTask(AnimeListCallback listener, RequestBody call){
        this.listener = listener;
        this.call = call;
        wallpapers = new ArrayList<>();
    }

    protected String fetchWallpapers(String... params) {

        // The request runs before the try, so only failures while reading the JSON are turned into
        // "0" here.
        String content = HttpHelper.executeRequest(AppConfig.baseUrl,call);
        try {
            JSONObject json = new JSONObject(content);
            JSONArray jsonArray = json.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // An object with a success key is a status record. Any other object must carry
                // every field read below, or getString throws and the call returns "0`, while the
                // wallpapers added before it stay in the list that is published.
                if (!c.has("success")) {
                    if (c.has("num")){
                        // num keeps the last value found and stays -1 when no object carries it.
                        num = Integer.parseInt(c.getString("num"));
                    }
                    String wid = c.getString("id");
                    String cid = c.getString("cid");
                    String cname = c.getString("category_name");
                    String wurl = c.getString("wallpaper_image").replace(" ","%20"); // fix for space url
                    String thumb = c.getString("wallpaper_image_thumb").replace(" ","%20");
                    String total_views = c.getString("total_views");
                    String totalRate = c.getString("total_rate");
                    String avgRate = c.getString("rate_avg");
                    String tags = c.getString("wall_tags");
                    String type = c.getString("wallpaper_type");
                    String colors = c.getString("wall_colors");

                    Wallpaper wall = new Wallpaper(wid,cid,cname,wurl,thumb,colors,total_views,
                            totalRate,avgRate,"",tags,type);
                    wallpapers.add(wall);

                }  else {
                    status = c.getString("success");
                    message = c.getString("MSG");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void publishWallpapers(String result) {
        listener.onResult(result,status,message,wallpapers,num);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchWallpapers(params);
    }

    @Override
    protected void onPostExecute(String result) {
        publishWallpapers(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
