/*
 * Requests a rating total and reports it as a float through RatingCallback.onRatingChanged, with
 * the status given as "true" or "false" and an empty message.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.RatingCallback;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRatingTask extends AsyncTask<String, Void, Boolean> {

    private RatingCallback callback;
    private RequestBody request;
    /**
     * Stays "0" when the array is empty or parsing fails, which Float.parseFloat turns into 0.0.
     */
    private String rating = "0";

    public FetchRatingTask(RatingCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;
    }

    protected Boolean work(String... params) {
        boolean result = false;
        // The request runs before the try, so only exceptions from JSON parsing onward are caught
        // in this method.
        String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

        try {
            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {

                JSONObject rate = array.getJSONObject(i);
                // Each entry overwrites rating, so the last entry's total_rate is the one
                // reported.
                rating =  rate.getString("total_rate");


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
        // String.valueOf turns the Boolean into "true" or "false", and a total_rate of "4.5"
        // arrives as 4.5f. Parsing happens here on the UI thread.
        callback.onRatingChanged(String.valueOf(result),"",Float.parseFloat(rating));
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
