/*
 * Fetches a list of GIF entries, turns each into a UserProfile and returns the list, with an
 * optional number, through ProfileListCallback. An entry with a "success" key only carries status,
 * and every other entry becomes an item.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.ProfileListCallback;
import com.dravinor.model.UserProfile;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifSearchTask extends AsyncTask<String, Void, String> {

    private ProfileListCallback callback;
    private RequestBody request;
    private String success = "0";
    private String message = "";
    /**
     * Stays -1 when no entry carries "num". Otherwise it takes the value from the last entry that
     * has one, so callers can tell an absent count from zero.
     */
    private int num = -1;
    private ArrayList<UserProfile> data;

    public GifSearchTask(ProfileListCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;
        this.data = new ArrayList<>();
    }

    protected String work(String... params) {
        String result = "0";
        // The request sits outside the try, so exceptions it throws are not caught by this method.
        String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

        try {

            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {

                JSONObject gif = array.getJSONObject(i);


                if(!gif.has("success")) {

                    // "num" is optional per entry, but when present it must parse as an int, or
                    // the whole run fails with "0".
                    if (gif.has("num")) {

                        num = Integer.parseInt(gif.getString("num"));
                    }
                    String id = gif.getString("id");
                    String path = gif.getString("gif_image");
                    // Spaces become %20, so "cat nap.gif" turns into "cat%20nap.gif".
                    path = path.replace(" ","%20");
                    String views = gif.getString("total_views");
                    String votes = gif.getString("total_rate");
                    String rating = gif.getString("rate_avg");
                    String tags = gif.getString("gif_tags");
                    // No download count is read from the response, so every item gets an empty one.
                    String totalDownload = "";
                    UserProfile item = new UserProfile(id, path, views, votes, rating, totalDownload, tags);
                    data.add(item);
                }
                else{
                    success = gif.getString("success");
                    message = gif.getString("MSG");
                }
            }
            result = "1";
        } catch (Exception e) {

            // data is not emptied here, so the callback still receives the items parsed before the
            // exception.
            result = "0";
            e.printStackTrace();

        }

        return result;
    }


    protected void deliver(String result) {

        // num and data are read here on the UI thread after work has finished writing them.
        callback.onResult(result, success, message, data, num);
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
