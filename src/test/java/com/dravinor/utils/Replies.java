package com.dravinor.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.UnaryOperator;

/**
 * For tests: a server on 127.0.0.1 that the app's AppConfig.baseUrl points at while it is open. It
 * passes each request to the backend stand-in and hands the reply of the given methods through a
 * change (a backend whose settings differ, or a canned reply), keeping the last such request;
 * close() points the app back.
 */
public final class Replies implements AutoCloseable {

    private final HttpServer server;
    private final String backend = AppConfig.baseUrl;
    /** The last request of the given method, as the app sent it. */
    public volatile JsonObject sent;

    public Replies(String method, UnaryOperator<String> change) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            HttpURLConnection c = (HttpURLConnection) new URL(backend).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            c.getOutputStream().write(body);
            String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = request(new String(body, StandardCharsets.UTF_8));
            boolean changed = request.has("method_name") && method.equals(request.get("method_name").getAsString());
            if (changed) {
                sent = request;
            }
            byte[] out = (changed ? change.apply(reply) : reply).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    /** The app settings reply with the given key/value pairs changed. */
    public static Replies settings(String... pairs) throws IOException {
        return new Replies("get_app_details", reply -> {
            JsonObject root = JsonParser.parseString(reply).getAsJsonObject();
            JsonObject app = root.getAsJsonArray("HD_WALLPAPER").get(0).getAsJsonObject();
            for (int i = 0; i < pairs.length; i += 2) {
                app.addProperty(pairs[i], pairs[i + 1]);
            }
            return root.toString();
        });
    }

    private static JsonObject request(String form) {
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                String data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    @Override
    public void close() {
        AppConfig.baseUrl = backend;
        server.stop(0);
    }
}
