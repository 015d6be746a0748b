/*
 * Posts a request body to AppConfig.baseUrl in the background and passes the reply's status back
 * through ResetCallback: onStart first, then onResult with the parse result, the success flag and
 * the message.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.ResetCallback;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordTask extends AsyncTask<String, Void, String> {

    private ResetCallback callback;
    private RequestBody request;
    /**
     * These defaults are what the callback receives when the reply array is empty.
     */
    private String success = "0";
    private String message = "";


    public ForgotPasswordTask(ResetCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;

    }

    protected String work(String... params) {
        String result = "0";
        try {

            String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.getJSONObject(i);

                // Later entries overwrite earlier ones, so only the final entry's success and MSG
                // reach the callback. A missing key in any entry throws and ends the loop.
                success = item.getString("success");
                message = item.getString("MSG");
            }

            // Means the reply parsed, not that the server agreed; the caller must also check
            // success.
            result = "1";

        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    protected void deliver(String result) {
        callback.onResult(result, success, message);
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
