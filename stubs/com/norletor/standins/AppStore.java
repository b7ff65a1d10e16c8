/*
 * Stand-in for the content store's app catalogue, served by ContentServicesServer under
 * v2/appstore without sign-in: the categories, and the apps filtered by category, platform,
 * industry, the board's SDK level and change time, sorted by title when asked, PAGE_SIZE at a time.
 * The catalogue comes from appstore.json beside this file. The files the apps point at are served
 * too: each web app's page (its title, its icon), each Android app's package file (a zip naming
 * the package) and the icons (the placeholder appstore-icon.png). It also stands in for the web
 * search's suggestions (websearch/suggestions): the catalogue's titles that start with the typed
 * text, in the Web group, at most the asked count.
 */
package com.norletor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppStore {
    static final int PAGE_SIZE = 3;

    private final Supplier<String> baseUrl;
    private final JsonArray categories;
    private final List<JsonObject> apps = new ArrayList<>();
    private final byte[] icon;

    AppStore(Supplier<String> baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        try (InputStream in = AppStore.class.getResourceAsStream("appstore.json");
             InputStream iconIn = AppStore.class.getResourceAsStream("appstore-icon.png")) {
            JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            categories = catalogue.getAsJsonArray("categories");
            catalogue.getAsJsonArray("apps").forEach(app -> apps.add(app.getAsJsonObject()));
            icon = iconIn.readAllBytes();
        }
    }

    /** The store's editors change an app's title and address; it counts as changed now. */
    public synchronized void change(String id, String title, String url) {
        for (JsonObject app : apps) {
            if (app.get("id").getAsString().equals(id)) {
                app.addProperty("title", title);
                app.addProperty("url", url);
                app.addProperty("updated", System.currentTimeMillis());
            }
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, List<String>> query = ContentServicesServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("v2/appstore/categories")) {
            ContentServicesServer.send(exchange, 200, categories.toString());
        } else if (path.equals("v2/appstore")) {
            page(exchange, query);
        } else if (path.equals("websearch/suggestions")) {
            String typed = ContentServicesServer.first(query, "q").toLowerCase(java.util.Locale.ROOT);
            List<Map<String, String>> suggestions = new ArrayList<>();
            for (JsonObject app : apps) {
                String title = string(app, "title").toLowerCase(java.util.Locale.ROOT);
                if (title.startsWith(typed) && suggestions.size() < Integer.parseInt(ContentServicesServer.first(query, "count"))) {
                    suggestions.add(Map.of("displayText", title));
                }
            }
            Map<String, Object> web = Map.of("name", "Web", "searchSuggestions", suggestions);
            ContentServicesServer.send(exchange, 200, new Gson().toJson(Map.of("suggestionGroups", List.of(web))));
        } else if (path.startsWith("blobs/") && path.endsWith(".png")) {
            ContentServicesServer.send(exchange, 200, icon);
        } else {
            for (JsonObject app : apps) {
                if (path.equals(string(app, "apkBlobLocation"))) {
                    ContentServicesServer.send(exchange, 200, packageFile(string(app, "packageName")));
                    return;
                } else if (path.equals(string(app, "url"))) {
                    String page = "<html><head><title>" + string(app, "title") + "</title><link rel=\"icon\" href=\"../blobs/"
                            + string(app, "id") + ".png\"></head><body>"
                            + string(app, "description") + "</body></html>";
                    exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                    ContentServicesServer.send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            ContentServicesServer.send(exchange, 404, "{\"message\":\"NOT_FOUND\"}");
        }
    }

    private void page(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
        String category = ContentServicesServer.first(query, "category");
        List<String> platforms = Arrays.asList(ContentServicesServer.first(query, "platform").split(","));
        String industry = ContentServicesServer.first(query, "industry");
        String sdk = ContentServicesServer.first(query, "minSdkVersion");
        String after = ContentServicesServer.first(query, "updatedAfter");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject app : apps) {
            if ((category.isEmpty() || contains(app.getAsJsonArray("categories"), category))
                    && (platforms.contains("") || platforms.contains(string(app, "platform")))
                    && (!app.has("industries") || contains(app.getAsJsonArray("industries"), industry))
                    && (sdk.isEmpty() || !app.has("minSdkVersion") || app.get("minSdkVersion").getAsInt() <= Integer.parseInt(sdk))
                    && (after.isEmpty() || app.get("updated").getAsLong() > Long.parseLong(after))) {
                found.add(app);
            }
        }
        if ("title".equals(ContentServicesServer.first(query, "sortBy"))) {
            found.sort(Comparator.comparing(app -> string(app, "title"), String.CASE_INSENSITIVE_ORDER));
        }
        String token = ContentServicesServer.first(query, "nextPageToken");
        int offset = token.isEmpty() ? 0 : Integer.parseInt(token);
        int end = Math.min(found.size(), offset + PAGE_SIZE);
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonObject app : found.subList(offset, end)) {
            Map<String, Object> entry = new HashMap<>();
            for (String key : new String[] {"id", "title", "description", "platform", "packageName"}) {
                if (app.has(key)) entry.put(key, string(app, key));
            }
            if (app.has("url")) entry.put("url", baseUrl.get() + "/" + string(app, "url"));
            if (app.has("apkBlobLocation")) entry.put("apkBlobLocation", baseUrl.get() + "/" + string(app, "apkBlobLocation"));
            entry.put("iconBlobLocation", baseUrl.get() + "/blobs/" + string(app, "id") + ".png");
            data.add(entry);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("data", data);
        response.put("serverTime", System.currentTimeMillis());
        if (end < found.size()) response.put("nextPageToken", String.valueOf(end));
        ContentServicesServer.send(exchange, 200, new Gson().toJson(response));
    }

    private static byte[] packageFile(String packageName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("package"));
            zip.write(packageName.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String string(JsonObject app, String key) {
        return app.has(key) ? app.get(key).getAsString() : "";
    }
}
