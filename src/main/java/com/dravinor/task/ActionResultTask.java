/*
 * Sends a prepared request body to AppConfig.baseUrl off the UI thread and reports a status reply
 * through ResetCallback. onPreExecute calls onStart, doInBackground runs work, and onPostExecute
 * passes work's result together with the parsed success and message to onResult.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.ResetCallback;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionResultTask extends AsyncTask<String, Void, String> {

    private ResetCallback callback;
    private RequestBody request;
    /**
     * Stays "0", and message stays "", when the reply array is empty. Both are written on the
     * background thread and read later in deliver.
     */
    private String success = "0";
    private String message = "";


    public ActionResultTask(ResetCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;

    }

    protected String work(String... params) {
        String result = "0";
        try {

            String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            // Each entry overwrites success and message, so only the last entry's values reach the
            // callback. With two entries, the second one wins.
            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.getJSONObject(i);
                success = item.getString("success");
                message = item.getString("MSG");
            }


            // "1" only means the reply parsed; the server's own outcome travels separately in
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
