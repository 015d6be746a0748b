/*
 * Sends a prepared request body and reports the reply through LoginCallback. When the success flag
 * is "1" it passes the user id and name, and otherwise it passes the server's message.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.LoginCallback;
import com.dravinor.utils.HttpHelper;
import com.dravinor.utils.AppConfig;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {

    private LoginCallback callback;
    private RequestBody request;
    /**
     * userId and name stay "" unless an entry reports success "1".
     */
    private String userId = "";
    private String name = "";
    private String success = "0";
    private String message = "";



    public LoginTask(LoginCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;

    }

    protected String work(String... params) {
        String result = "0";
        try {

            String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);

            JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < array.length(); i++) {

                JSONObject session = array.getJSONObject(i);

                success = session.getString("success");
                // Only the exact string "1" counts as success; any other value reads MSG instead.
                // So message stays "" on success, and userId and name stay "" on failure.
                if(success.equals("1")){

                    userId = session.getString("user_id");
                    // Both keys are required once success is "1"; a missing one throws, and the
                    // task reports "0".
                    name = session.getString("name");

                }
                else{
                    message = session.getString("MSG");
                }
            }

            result = "1";

        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    protected void deliver(String result) {
        // All five values are read here on the UI thread, after work has returned.
        callback.onResult(result, success, message, userId, name);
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
