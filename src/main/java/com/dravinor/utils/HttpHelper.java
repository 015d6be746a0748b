/*
 * Sends a blocking HTTP POST with OkHttp and returns the response body as a string. Each call
 * builds a new client with 60-second connect and read timeouts.
 */
package com.dravinor.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    public static String executeRequest(String urlString, RequestBody postData) {
        String finalResult = "";
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS).build();

        Request request = new Request.Builder()
                .url(urlString)
                .post(postData).build();

        // Any exception during the call or while reading the body is printed, and the method then
        // returns the empty string it started with.
        try {
            Response response;
            response = httpClient.newCall(request).execute();
            finalResult = response.body().string();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalResult;
    }
}
