package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.ScoreCallback;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that sends a rate request and reports the server's message and the new "rate_avg".
 * work runs on a background thread through doInBackground; the callbacks fire on the main thread.
 */
public class RateWallpaperTask extends AsyncTask<String, Void, Boolean> {

    private ScoreCallback callback;
    private RequestBody request;
    private String message = "";
    private String rating = "0";

    public RateWallpaperTask(ScoreCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;
    }

    protected Boolean work(String... params) {
        boolean result = false;
        String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

        try {
            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {

                JSONObject rate = array.getJSONObject(i);
                // Each element overwrites the values, so only the last element counts.
                message = rate.getString("MSG");
                rating = rate.getString("rate_avg");

            }

            result = true;

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return result;
    }

    protected void deliver(Boolean result) {
        // The result flag goes out as the text "true" or "false".
        callback.onScoreChanged(String.valueOf(result), message, Float.parseFloat(rating));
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
        callback.onStart();
        super.onPreExecute();
    }
}
