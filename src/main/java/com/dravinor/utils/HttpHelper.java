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
                .a(60 * 1000, TimeUnit.MILLISECONDS)
                .b(60 * 1000, TimeUnit.MILLISECONDS).build();

        Request request = new Request.Builder()
                .a(urlString)
                .a(postData).build();

        try {
            Response response;
            response = httpClient.newCall(request).a();
            finalResult = response.h().d();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalResult;
    }
}
