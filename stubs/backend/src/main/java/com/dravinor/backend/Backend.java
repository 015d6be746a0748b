// Stand-in for the app's backend (api.php), which cannot be had here: a small HTTP server on
// 127.0.0.1 that answers the app's methods from the seed data (seed.json beside this class) and
// keeps counters, ratings, users, reports in memory. It also serves the images whose URLs it
// returns, generated on request (solid-colour PNGs, two-frame GIFs).
package com.dravinor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class Backend {

    private static final int PAGE_SIZE = 10;
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject app;
    private final List<JsonObject> colors = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> wallpapers = new ArrayList<>();
    private final List<JsonObject> gifs = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    /** "w<id>" / "g<id>" -> device id -> that device's rating. */
    private final Map<String, Map<String, Integer>> rates = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private Backend(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        JsonObject seed;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        app = seed.getAsJsonObject("app");
        addAll(colors, seed.getAsJsonArray("colors"));
        addAll(categories, seed.getAsJsonArray("categories"));
        addAll(wallpapers, seed.getAsJsonArray("wallpapers"));
        addAll(gifs, seed.getAsJsonArray("gifs"));
        addAll(users, seed.getAsJsonArray("users"));
        for (JsonObject w : wallpapers) seedRates("w", w);
        for (JsonObject g : gifs) seedRates("g", g);
    }

    public static Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        Backend backend = new Backend(server, executor);
        server.createContext("/api.php", backend::handleApi);
        server.createContext("/images/", backend::handleImage);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api.php";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.apiUrl());
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement reply;
        try {
            String data = "";
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("data")) {
                    data = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            JsonObject req = JsonParser.parseString(
                    new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!md5(SIGN_SALT + str(req, "salt")).equals(str(req, "sign"))) {
                reply = status("-1", "Unauthorized access!");
            } else {
                reply = answer(req);
            }
        } catch (RuntimeException e) {
            reply = status("-1", "Unauthorized access!");
        }
        JsonObject root = new JsonObject();
        root.add("HD_WALLPAPER", reply);
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange ex) throws IOException {
        String file = ex.getRequestURI().getPath().substring("/images/".length());
        byte[] bytes = image(file);
        if (bytes == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.endsWith(".gif") ? "image/gif" : "image/png", bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- methods ----

    private synchronized JsonElement answer(JsonObject r) {
        String method = str(r, "method_name");
        int page = parseInt(str(r, "page"));
        String type = str(r, "wall_type");
        String colorIds = str(r, "user_id");
        String postId = str(r, "post_id");
        String device = str(r, "device_id");
        switch (method) {
            case "get_app_details":
                return one(app.deepCopy());
            case "user_login": {
                JsonObject u = userBy("email", str(r, "email"));
                if (u == null || !str(u, "password").equals(str(r, "password"))) {
                    return status("0", "Email or password is incorrect");
                }
                JsonObject o = statusObject("1", "Login successful");
                o.addProperty("user_id", str(u, "id"));
                o.addProperty("name", str(u, "name"));
                o.addProperty("email", str(u, "email"));
                return one(o);
            }
            case "user_register": {
                if (str(r, "email").isEmpty() || userBy("email", str(r, "email")) != null) {
                    return status("0", "Email address already used");
                }
                JsonObject u = new JsonObject();
                u.addProperty("id", String.valueOf(users.stream().mapToInt(x -> parseInt(str(x, "id"))).max().orElse(0) + 1));
                for (String key : new String[]{"name", "email", "password", "phone"}) u.addProperty(key, str(r, key));
                users.add(u);
                return status("1", "Registration successful");
            }
            case "forgot_pass":
                return userBy("email", str(r, "email")) == null
                        ? status("0", "Email address not found")
                        : status("1", "Password has been sent to your e-mail");
            case "user_profile": {
                JsonObject u = userBy("id", str(r, "user_id"));
                if (u == null) return status("0", "User not found");
                JsonObject o = new JsonObject();
                o.addProperty("success", "1");
                o.addProperty("user_id", str(u, "id"));
                for (String key : new String[]{"name", "email", "phone"}) o.addProperty(key, str(u, key));
                return one(o);
            }
            case "edit_profile": {
                JsonObject u = userBy("id", str(r, "user_id"));
                if (u == null) return status("0", "User not found");
                JsonObject other = userBy("email", str(r, "email"));
                if (other != null && other != u) return status("0", "Email address already used");
                for (String key : new String[]{"name", "email", "password", "phone"}) {
                    if (!str(r, key).isEmpty()) u.addProperty(key, str(r, key));
                }
                return status("1", "Profile updated");
            }
            case "get_home": {
                List<JsonObject> typed = filterWalls(type, "", "", "");
                JsonObject home = new JsonObject();
                List<JsonObject> featured = new ArrayList<>();
                for (JsonObject w : typed) if (w.get("featured").getAsBoolean()) featured.add(w);
                home.add("featured_wallpaper", wallList(featured, 0, false));
                home.add("latest_wallpaper", wallList(sorted(typed, byIdDesc()), 1, false));
                home.add("popular_wallpaper", wallList(sorted(typed, byViews()), 1, false));
                home.add("wallpaper_category", categoryList(type));
                JsonArray cols = new JsonArray();
                for (JsonObject c : colors) {
                    JsonObject o = new JsonObject();
                    o.addProperty("color_id", str(c, "id"));
                    o.addProperty("color_name", str(c, "name"));
                    o.addProperty("color_code", str(c, "code"));
                    cols.add(o);
                }
                home.add("wallpaper_colors", cols);
                return home;
            }
            case "get_latest":
                return wallList(sorted(filterWalls(type, "", colorIds, ""), byIdDesc()), page, true);
            case "get_wallpaper_most_viewed":
                return wallList(sorted(filterWalls(type, "", colorIds, ""), byViews()), page, true);
            case "get_wallpaper_most_rated":
                return wallList(sorted(filterWalls(type, "", colorIds, ""), byRate("w")), page, true);
            case "get_wallpaper":
                return wallList(sorted(filterWalls(type, str(r, "cat_id"), colorIds, ""), byIdDesc()), page, true);
            case "search_wallpaper":
                return wallList(sorted(filterWalls(type, "", colorIds, searchText(r)), byIdDesc()), page, true);
            case "get_category":
                return categoryList(type);
            case "get_single_wallpaper":
            case "download_wallpaper": {
                JsonObject w = byId(wallpapers, postId);
                if (w == null) return status("0", "No wallpaper found");
                count(w, method.startsWith("download") ? "downloads" : "views");
                return one(details(wallEntry(w, -1), w, "wall_" + str(w, "id") + ".png"));
            }
            case "wallpaper_rate":
                return rate("w", wallpapers, postId, device, str(r, "rate"));
            case "get_wallpaper_rate":
            case "get_gif_rate": {
                Integer mine = rates.getOrDefault((method.contains("gif") ? "g" : "w") + postId, new HashMap<>()).get(device);
                JsonObject o = new JsonObject();
                o.addProperty("total_rate", mine == null ? "0" : String.valueOf(mine));
                return one(o);
            }
            case "user_report": {
                JsonObject report = new JsonObject();
                report.addProperty("type", str(r, "report_type"));
                report.addProperty("post_id", postId);
                report.addProperty("user_id", str(r, "user_id"));
                report.addProperty("report", str(r, "search_text"));
                reports.add(report);
                return status("1", "Report has been sent successfully");
            }
            case "get_latest_gif":
                return gifList(sorted(filterGifs(""), byIdDesc()), page);
            case "get_gif_wallpaper_most_viewed":
                return gifList(sorted(filterGifs(""), byViews()), page);
            case "get_gif_wallpaper_most_rated":
                return gifList(sorted(filterGifs(""), byRate("g")), page);
            case "search_gif":
                return gifList(sorted(filterGifs(searchText(r)), byIdDesc()), page);
            case "get_single_gif":
            case "download_gif": {
                JsonObject g = byId(gifs, postId);
                if (g == null) return status("0", "No GIF found");
                count(g, method.startsWith("download") ? "downloads" : "views");
                return one(details(gifEntry(g, -1), g, "gif_" + str(g, "id") + ".gif"));
            }
            case "gif_rate":
                return rate("g", gifs, postId, device, str(r, "rate"));
            case "get_check_favorite": {
                boolean gif = type.equalsIgnoreCase("gif");
                List<JsonObject> found = new ArrayList<>();
                for (String id : postId.split(",")) {
                    JsonObject item = gif ? byId(gifs, id.trim()) : byId(wallpapers, id.trim());
                    if (item != null && (gif || type.isEmpty() || str(item, "type").equalsIgnoreCase(type))) {
                        found.add(item);
                    }
                }
                return gif ? gifList(found, page) : wallList(found, page, true);
            }
            default:
                return status("0", "Unknown method " + method);
        }
    }

    private JsonArray rate(String kind, List<JsonObject> items, String id, String device, String rate) {
        JsonObject item = byId(items, id);
        // the app sends its stars as a float's text, e.g. "4.0"
        rate = rate.replaceFirst("\\.0+$", "");
        int value = parseInt(rate);
        if (item == null || value < 1) return status("0", "Invalid rating");
        Map<String, Integer> byDevice = rates.computeIfAbsent(kind + id, k -> new LinkedHashMap<>());
        JsonObject o;
        if (byDevice.containsKey(device)) {
            o = statusObject("0", "You have already rated this " + (kind.equals("g") ? "GIF" : "wallpaper"));
        } else {
            byDevice.put(device, value);
            o = statusObject("1", "Thank you for your rating");
        }
        o.addProperty("rate_avg", average(kind, id));
        return one(o);
    }

    // ---- lists and entries ----

    private List<JsonObject> filterWalls(String type, String catId, String colorIds, String text) {
        List<String> wanted = ids(colorIds);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : wallpapers) {
            if (!type.isEmpty() && !str(w, "type").equalsIgnoreCase(type)) continue;
            if (!catId.isEmpty() && !str(w, "cat").equals(catId)) continue;
            if (!wanted.isEmpty() && ids(str(w, "colors")).stream().noneMatch(wanted::contains)) continue;
            if (!text.isEmpty() && !str(w, "tags").toLowerCase(Locale.ROOT).contains(text)) continue;
            out.add(w);
        }
        return out;
    }

    private List<JsonObject> filterGifs(String text) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : gifs) {
            if (text.isEmpty() || str(g, "tags").toLowerCase(Locale.ROOT).contains(text)) out.add(g);
        }
        return out;
    }

    /** page >= 1 gives that page of PAGE_SIZE entries, page 0 gives them all. */
    private JsonArray wallList(List<JsonObject> all, int page, boolean withNum) {
        JsonArray out = new JsonArray();
        for (JsonObject w : page(all, page)) out.add(wallEntry(w, withNum ? all.size() : -1));
        return out;
    }

    private JsonArray gifList(List<JsonObject> all, int page) {
        JsonArray out = new JsonArray();
        for (JsonObject g : page(all, page)) out.add(gifEntry(g, all.size()));
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page) {
        if (page <= 0) return all;
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private JsonObject wallEntry(JsonObject w, int num) {
        String id = str(w, "id");
        JsonObject o = new JsonObject();
        if (num >= 0) o.addProperty("num", String.valueOf(num));
        o.addProperty("id", id);
        o.addProperty("cid", str(w, "cat"));
        o.addProperty("category_name", str(byId(categories, str(w, "cat")), "name"));
        o.addProperty("wallpaper_image", imagesUrl() + "wall_" + id + ".png");
        o.addProperty("wallpaper_image_thumb", imagesUrl() + "wall_" + id + "_thumb.png");
        o.addProperty("total_views", str(w, "views"));
        o.addProperty("total_rate", String.valueOf(rates.get("w" + id).size()));
        o.addProperty("rate_avg", average("w", id));
        o.addProperty("wall_tags", str(w, "tags"));
        o.addProperty("wallpaper_type", str(w, "type"));
        o.addProperty("wall_colors", str(w, "colors"));
        return o;
    }

    private JsonObject gifEntry(JsonObject g, int num) {
        String id = str(g, "id");
        JsonObject o = new JsonObject();
        if (num >= 0) o.addProperty("num", String.valueOf(num));
        o.addProperty("id", id);
        o.addProperty("gif_image", imagesUrl() + "gif_" + id + ".gif");
        o.addProperty("total_views", str(g, "views"));
        o.addProperty("total_rate", String.valueOf(rates.get("g" + id).size()));
        o.addProperty("rate_avg", average("g", id));
        o.addProperty("gif_tags", str(g, "tags"));
        return o;
    }

    private JsonObject details(JsonObject entry, JsonObject item, String file) {
        int[] size = size(file);
        byte[] bytes = image(file);
        entry.addProperty("total_download", str(item, "downloads"));
        entry.addProperty("resolution", size[0] + "X" + size[1]);
        entry.addProperty("size", bytes.length < 1024 * 1024
                ? String.format(Locale.US, "%.1f KB", bytes.length / 1024.0)
                : String.format(Locale.US, "%.1f MB", bytes.length / (1024.0 * 1024.0)));
        return entry;
    }

    private JsonArray categoryList(String type) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories) {
            String id = str(c, "id");
            JsonObject o = new JsonObject();
            o.addProperty("cid", id);
            o.addProperty("category_name", str(c, "name"));
            o.addProperty("category_image", imagesUrl() + "cat_" + id + ".png");
            o.addProperty("category_image_thumb", imagesUrl() + "cat_" + id + "_thumb.png");
            o.addProperty("category_total_wall", String.valueOf(filterWalls(type, id, "", "").size()));
            out.add(o);
        }
        return out;
    }

    private String average(String kind, String id) {
        Map<String, Integer> byDevice = rates.get(kind + id);
        if (byDevice.isEmpty()) return "0";
        double avg = byDevice.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        double rounded = Math.round(avg * 10) / 10.0;
        return rounded == (long) rounded ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    private Comparator<JsonObject> byIdDesc() {
        return Comparator.comparingInt((JsonObject o) -> parseInt(str(o, "id"))).reversed();
    }

    private Comparator<JsonObject> byViews() {
        return Comparator.comparingInt((JsonObject o) -> parseInt(str(o, "views"))).reversed();
    }

    private Comparator<JsonObject> byRate(String kind) {
        return Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(average(kind, str(o, "id"))))
                .thenComparingInt(o -> rates.get(kind + str(o, "id")).size()).reversed();
    }

    private static List<JsonObject> sorted(List<JsonObject> list, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(order);
        return out;
    }

    // ---- images ----

    private String imagesUrl() {
        return "http://127.0.0.1:" + port() + "/images/";
    }

    /** Width and height for an image name, or null when no such image exists. */
    private int[] size(String file) {
        String[] p = file.replaceFirst("\\.(png|gif)$", "").split("_");
        boolean thumb = p.length == 3 && p[2].equals("thumb");
        if (p[0].equals("logo") && p.length == 1) return new int[]{256, 256};
        if (p.length != 2 && !thumb) return null;
        if (p[0].equals("wall") && file.endsWith(".png") && byId(wallpapers, p[1]) != null) {
            String type = str(byId(wallpapers, p[1]), "type");
            int[] s = type.equals("Landscape") ? new int[]{1280, 720} : type.equals("Square") ? new int[]{1080, 1080} : new int[]{720, 1280};
            return thumb ? new int[]{s[0] / 4, s[1] / 4} : s;
        }
        if (p[0].equals("cat") && file.endsWith(".png") && byId(categories, p[1]) != null) {
            return thumb ? new int[]{300, 200} : new int[]{600, 400};
        }
        if (p[0].equals("gif") && file.endsWith(".gif") && byId(gifs, p[1]) != null) {
            JsonObject g = byId(gifs, p[1]);
            return new int[]{parseInt(str(g, "width")), parseInt(str(g, "height"))};
        }
        return null;
    }

    private int colorOf(String file) {
        String[] p = file.replaceFirst("\\.(png|gif)$", "").split("_");
        String colorId = str(colors.get(0), "id");
        if (p[0].equals("wall")) colorId = ids(str(byId(wallpapers, p[1]), "colors")).get(0);
        if (p[0].equals("gif")) colorId = ids(str(byId(gifs, p[1]), "colors")).get(0);
        if (p[0].equals("cat")) colorId = str(byId(categories, p[1]), "color");
        return Integer.parseInt(str(byId(colors, colorId), "code").substring(1), 16);
    }

    private byte[] image(String file) {
        int[] size = size(file);
        if (size == null) return null;
        return images.computeIfAbsent(file, f -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int rgb = colorOf(f);
                if (f.endsWith(".png")) {
                    ImageIO.write(solid(size[0], size[1], rgb), "png", out);
                } else {
                    writeGif(out, size[0], size[1], rgb);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        return img;
    }

    /** Two frames, the colour and a lighter shade of it, looping forever. */
    private static void writeGif(OutputStream out, int w, int h, int rgb) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        int lighter = (((rgb >> 16 & 0xff) + 255) / 2) << 16 | (((rgb >> 8 & 0xff) + 255) / 2) << 8 | ((rgb & 0xff) + 255) / 2;
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int frame = 0; frame < 2; frame++) {
                BufferedImage img = solid(w, h, frame == 0 ? rgb : lighter);
                ImageWriteParam param = writer.getDefaultWriteParam();
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), param);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = child(root, "GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "50");
                control.setAttribute("transparentColorIndex", "0");
                if (frame == 0) {
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[]{1, 0, 0});
                    child(root, "ApplicationExtensions").appendChild(loop);
                }
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(img, null, meta), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) return (IIOMetadataNode) root.item(i);
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }

    // ---- helpers ----

    private void seedRates(String kind, JsonObject item) {
        Map<String, Integer> byDevice = new LinkedHashMap<>();
        int n = 0;
        for (JsonElement e : item.getAsJsonArray("rates")) byDevice.put("seed-" + (++n), e.getAsInt());
        rates.put(kind + str(item, "id"), byDevice);
    }

    private void count(JsonObject item, String key) {
        item.addProperty(key, parseInt(str(item, key)) + 1);
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject u : users) if (str(u, key).equalsIgnoreCase(value)) return u;
        return null;
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (str(o, "id").equals(id)) return o;
        return null;
    }

    private static String searchText(JsonObject r) {
        return str(r, "search_text").replace("%20", " ").trim().toLowerCase(Locale.ROOT);
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static JsonObject statusObject(String success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("MSG", msg);
        return o;
    }

    private static JsonArray status(String success, String msg) {
        return one(statusObject(success, msg));
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement e : array) list.add(e.getAsJsonObject());
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String input) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
