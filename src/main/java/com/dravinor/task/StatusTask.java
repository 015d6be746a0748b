/*
 * Posts the given request body to AppConfig.baseUrl off the UI thread and pulls the success flag
 * and MSG text out of the HD_WALLPAPER array in the JSON reply. The listener is told onStart
 * before the request and onResult(result, status, message) afterwards on the UI thread. The result
 * "1" means the reply was read, and "0" means an exception was caught.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.ResetCallback;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a request and reads the success flag and message from the response
 */

public class StatusTask extends AsyncTask<String, Void, String> {

    private String status = "0";
    private String message = "";
    private ResetCallback listener;
    private RequestBody call;

    public StatusTask(ResetCallback listener, RequestBody call){
        this.listener = listener;
        this.call = call;
    }

    protected String fetchStatus(String... params) {

        String content;
        try {
            content = HttpHelper.executeRequest(AppConfig.baseUrl,call);
            JSONObject json = new JSONObject(content);
            JSONArray jsonArray = json.getJSONArray("HD_WALLPAPER");

            // Each object overwrites status and message, so only the last one is reported. With an
            // empty array the defaults remain while "1" is still returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                status = c.getString("success");
                message = c.getString("MSG");
            }
                return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * status and message are fields set on the background thread and read here after it finishes.
     */
    protected void publishResult(String result) {
        listener.onResult(result,status,message);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchStatus(params);
    }

    @Override
    protected void onPostExecute(String result) {
        publishResult(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
