/*
 * work runs off the UI thread, between the onStart and onResult callbacks. For each reply entry
 * carrying a user_id, it builds a Session from name, email and phone. The result "1" only means
 * the reply parsed, while success tells whether a user id was found.
 */
package com.dravinor.task;

import android.os.AsyncTask;

import com.dravinor.callback.ResetCallback;
import com.dravinor.model.Session;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's profile and stores it as a Session in AppConfig.session. Status goes back
 * through ResetCallback.
 */
public class UserInfoTask extends AsyncTask<String, Void, String> {

    private ResetCallback callback;
    private RequestBody request;
    private String success = "0";
    /**
     * Never assigned in this class, so onResult always receives "" as the message.
     */
    private String message = "";


    public UserInfoTask(ResetCallback listener, RequestBody request) {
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

                // Read first, then forced to "0" below when no user_id is present, so the server's
                // flag counts only alongside a user id.
                success = session.getString("success");
                // A failure reply carries no "user_id", which reads as null.
                String userId = session.optString("user_id", null);

                // Once a user_id is present, name, email and phone are required; a missing one
                // throws before AppConfig.session is touched.
                if (userId != null) {

                    String name = session.getString("name");
                    String email = session.getString("email");
                    String phone = session.getString("phone");


                    Session item = new Session(userId, name, email, phone);
                    // With several entries, the last one carrying a user_id is the one left in
                    // AppConfig.session.
                    AppConfig.session = item;
                } else {

                    success = "0";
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
