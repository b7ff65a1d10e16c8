/*
 * Finds website (name, url) pairs for a query on a background thread, using the Bing entity and
 * web search endpoints. webSearch starts a thread that first runs entitySearch and drops ignored
 * sites. When nothing remains, it falls back to searchForOfficialAndWeb. It then removes duplicate
 * URLs and posts the list, or an error, to the caller's looper. SearchWeb makes the blocking web
 * request with a -site: term per ignored site, and getUrlFromWebResults turns its JSON into pairs,
 * optionally keeping only names ending in "Official Site".
 */
package com.norletor.homescreen.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class BingWebSearch {

    /**
     * Blocks on the network. Returns the raw JSON plus selected headers; null only when the
     * query is empty.
     */
    static public SearchResults SearchWeb(String searchQuery, String acceptLanguage) throws Exception {
        // The empty check comes first so no request is built for blank input. Each ignored site
        // then adds an exclusion term; with ignoreSites {example.com, example.org} the query
        // "news" becomes "news -site:example.com -site:example.org".
        String q = searchQuery;
        if (q == null || q.length() == 0) {
            return null;
        }

        for(String site : WebsiteIgnore.ignoreSites) {
            q = q + " -site:" + site;
        }
        Timber.d("web search query: %s", q);

        // Unlike entitySearch, no mkt parameter is sent here; only the Accept-Language header
        // carries the caller's language.
        String url = BingConstants.getBaseUriBuilder()
                .appendPath("search")
                .appendQueryParameter("q", q)
                .appendQueryParameter("offset", "0")
                .appendQueryParameter("safesearch", "Strict")
                .build().toString();

        URL url2 = new URL(url);
        HttpsURLConnection connection = (HttpsURLConnection)url2.openConnection();
        String subscriptionKey = "YOUR_SUBSCRIPTION_KEY";

        connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
        connection.setRequestProperty("Accept-Language", acceptLanguage);
        InputStream stream = connection.getInputStream();

        String json = new Scanner(stream).useDelimiter("\\A").next();

        SearchResults result = new SearchResults(new HashMap<String, String>(), json);
        // Only headers whose names start with BingAPIs- or X-MSEdge- are copied into
        // relevantHeaders, keeping the first value of each. The null key that HttpURLConnection
        // uses for the status line is skipped before startsWith is called.
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (String header : headers.keySet()) {
            if (header == null) continue;      // may have null key - the response status
            if (header.startsWith("BingAPIs-") || header.startsWith("X-MSEdge-")) {
                result.relevantHeaders.put(header, headers.get(header).get(0));
            }
        }
        stream.close();

        return result;
    }

    /**
     * Reads webPages.value into (name, url) pairs. A missing webPages object or an empty value
     * array gives null, while entries that all fail the filter give an empty list.
     */
    private static List<Pair<String, String>> getUrlFromWebResults(JsonObject result, boolean official) {
        JsonObject webPages = result.getAsJsonObject("webPages");
        if (webPages == null || webPages.isJsonNull()) {
            return null;
        }
        JsonArray ja2 = webPages.getAsJsonArray("value");
        if (ja2 == null || ja2.size() == 0) {
            return null;
        }

        List<Pair<String, String>> urlList = new ArrayList<>();

        // Each entry is converted separately, so an exception from a non-object element or a
        // non-primitive field drops only that entry.
        for (JsonElement element : ja2) {
            try {
                Pair<String, String> url = getOfficialUrlFromWebResult(element.getAsJsonObject(), official);
                if(url == null) {
                    continue;
                }
                urlList.add(url);
            } catch (Exception e) {
                // malformed result entries are skipped
            }
        }
        return urlList;
    }

    /**
     * Returns null when url or name is missing or empty. Otherwise the url is lower-cased with the
     * English locale, so the later ignore and duplicate checks compare in one case.
     */
    private static Pair<String, String> getOfficialUrlFromWebResult(JsonObject element, boolean official2) {
        if (!element.has("url") || !element.has("name")) {
            return null;
        }
        String url = element.getAsJsonPrimitive("url").getAsString();
        String name = element.getAsJsonPrimitive("name").getAsString();
        if (url == null || name == null || url.length() == 0 || name.length() == 0) {
            return null;
        }
        url = url.toLowerCase(Locale.ENGLISH);
        if (official2) {
            // only accept names ending with "Official Site"
            if (name.length() < 13 ||
                name.indexOf("Official Site") != name.length() - 13) {
                return null;
            }
        }
        return new Pair(name, url);
    }

    /**
     * Removes in place every pair whose url WebsiteIgnore.shouldIgnoreUrl rejects. Matches are
     * collected first because the list cannot be changed while the for-each loop is iterating it.
     */
    private static void ignoreSiteCheck(List<Pair<String, String>> urlList) {
        if (urlList == null) return;

        List<Pair<String, String>> toRemove = new ArrayList<>();
        for(Pair<String, String> entry : urlList) {
            if (WebsiteIgnore.shouldIgnoreUrl(entry.second)) {
                toRemove.add(entry);
            }
        }

        urlList.removeAll(toRemove);
    }

    //remove duplicated url
    private static void duplicateUrlCheck(List<Pair<String, String>> urlList) {
        if (urlList == null) return;

        // Keeps the first pair for each url and removes later ones through the iterator,
        // preserving order. Names are not compared, so pairs with different names but the same url
        // collapse to the first.
        Set<String> urlSet = new HashSet<>();
        for (Iterator<Pair<String, String>> it = urlList.iterator(); it.hasNext(); ) {
            Pair<String, String> entry = it.next();
            if (urlSet.contains(entry.second)) {
                it.remove();
            } else {
                urlSet.add(entry.second);
            }
        }
    }

    /**
     * result may be null or empty when neither search found anything; id is the value passed to
     * webSearch, returned unchanged.
     */
    public interface SearchCallback {
        void onSearchResult(UUID id, List<Pair<String, String>> result);
        //result list item: <website name, url>

        void onError(UUID id);
    }

    /**
     * Returns the started worker thread, or null without starting anything when the query is empty
     * or callback is null. Callbacks are posted to the calling thread's Looper, so the caller must
     * run on a thread that has one.
     */
    public static Thread webSearch(final UUID id, final String searchQuery, final String acceptLanguage, String mkt, final SearchCallback callback) {
        if (searchQuery == null || searchQuery.length() == 0 || callback == null) {
            return null;
        }
        final Looper looper = Looper.myLooper();
        Thread t = new Thread(() -> {
            try {
                List<Pair<String, String>> urlList = null;
                try {
                    urlList = entitySearch(searchQuery, acceptLanguage, mkt);
                } catch (InterruptedIOException e) {
                    Timber.e(e, "InteruptedIOException while performing entity search");
                    throw e;
                } catch (IOException e) {
                    Timber.e(e, "IOException while performing entity search.");
                }

                // Ignored sites are filtered before the emptiness check, so an entity result made
                // up only of ignored sites also triggers the web fallback.
                ignoreSiteCheck(urlList);
                if (urlList == null || urlList.size() == 0) {
                    //didn't find any entity. call search web
                    urlList = searchForOfficialAndWeb(searchQuery, acceptLanguage);
                }
                // Duplicates are removed from whichever list is used; the fallback list does not
                // pass through ignoreSiteCheck and only has ignored sites excluded by the -site:
                // terms SearchWeb adds.
                duplicateUrlCheck(urlList);

                // Copied to a final local because the lambda below may only capture effectively
                // final variables, and urlList is reassigned above.
                final List<Pair<String, String>> finalUrlList = urlList;
                Handler handler = new Handler(looper);
                handler.post(() -> callback.onSearchResult(id, finalUrlList));
            } catch (Exception e) {
                Timber.e(e, "Exception while performing web search: %s", searchQuery);
                // Errors are posted to the same looper as results, so every callback runs on the
                // thread that called webSearch.
                Handler handler = new Handler(looper);
                handler.post(() -> callback.onError(id));
            }
        });
        t.start();
        return t;
    }

    /**
     * Blocking entity lookup that returns null for an empty query. Unlike SearchWeb, it sends the
     * mkt parameter and closes the stream and disconnects after reading.
     */
    private static List<Pair<String, String>> entitySearch(String q, String acceptLanguage, String mkt) throws IOException {
        if (q == null || q.length() == 0) {
            return null;
        }

        Timber.d("performing entity search on query: %s", q);

        String url = BingConstants.getBaseUriBuilder()
                .appendPath("entities")
                .appendQueryParameter("q", q)
                .appendQueryParameter("mkt", mkt)
                .appendQueryParameter("offset", "0")
                .appendQueryParameter("safesearch", "Strict")
                .build().toString();

        URL url2 = new URL(url);
        HttpsURLConnection connection = (HttpsURLConnection)url2.openConnection();
        String subscriptionKey = "YOUR_SUBSCRIPTION_KEY";

        connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
        connection.setRequestProperty("Accept-Language", acceptLanguage);
        InputStream stream = connection.getInputStream();

        String json = new Scanner(stream).useDelimiter("\\A").next();

        SearchResults result = new SearchResults(new HashMap<String, String>(), json);

        JsonParser parser = new JsonParser();
        // The body is parsed before the stream is closed. A parse error is a runtime exception, so
        // it escapes the IOException handlers in webSearch and ends in onError.
        JsonObject entityObj = parser.parse(result.jsonResponse).getAsJsonObject();
        stream.close();
        connection.disconnect();

        return parseEntityResponse(entityObj);
    }

    private static boolean checkNotNullAndIsPrimitive(JsonElement elem) {
        if (elem == null || elem.isJsonNull() || !elem.isJsonPrimitive()) {
            return false;
        }
        return true;
    }

    /**
     * Collects (name, url) pairs from entities.value, lower-casing each url with the English
     * locale. Null is returned when the entities object or its value key is missing, and an empty
     * list when no entry qualifies.
     */
    private static List<Pair<String, String>> parseEntityResponse(JsonObject obj) {
        if (obj == null || obj.isJsonNull() || !obj.isJsonObject()) {
            Timber.e("Invalid json object from entity response.");
            return null;
        }

        if (!obj.has("entities")) {
            return null;
        }

        JsonObject entities = obj.getAsJsonObject("entities");
        if (entities == null || entities.isJsonNull() || !entities.isJsonObject()) {
            return null;
        }

        if (!entities.has("value")) {
            return null;
        }

        JsonArray values = entities.getAsJsonArray("value");
        List<Pair<String, String>> resultList = new ArrayList<>();
        for (JsonElement elem : values) {
            JsonObject item = elem.getAsJsonObject();
            if (item == null || item.isJsonNull() || !item.isJsonObject() || !item.has("url") || !item.has("name")) {
                continue;
            }
            JsonElement url = item.get("url");
            JsonElement name = item.get("name");
            // Entries whose url or name is not a primitive are skipped, not treated as a failure
            // of the whole list.
            if (!checkNotNullAndIsPrimitive(url) || !checkNotNullAndIsPrimitive(name)) {
                continue;
            }
            String urlString = item.get("url").getAsString();
            if (urlString != null) {
                urlString = urlString.toLowerCase(Locale.ENGLISH);
            }
            String nameString = item.get("name").getAsString();
            resultList.add(new Pair(nameString, urlString));
        }

        Timber.d("Entity result count: %s", resultList.size());
        return resultList;
    }

    /**
     * Single-pass variant: runs SearchWeb and keeps only names ending in "Official Site", logging
     * and returning null when anything in the request or parsing fails.
     */
    public static List<Pair<String, String>> searchForOfficial(String keyTerm, String acceptLanguage) {
        try {
            SearchResults result = BingWebSearch.SearchWeb(keyTerm, acceptLanguage);
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(result.jsonResponse).getAsJsonObject();
            List<Pair<String, String>> urlList = getUrlFromWebResults(object, true);
            return urlList;

        } catch (Exception e) {
            Timber.d(e, "exception while search for key term: %s", keyTerm);
        }
        return null;
    }

    /**
     * Tries the "Official Site" filter first. Only when that yields null or nothing does it read
     * the same parsed response again without the filter, so one request serves both passes.
     */
    private static List<Pair<String, String>> searchForOfficialAndWeb(String keyTerm, String acceptLanguage) {
        try {
            SearchResults result = BingWebSearch.SearchWeb(keyTerm, acceptLanguage);
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(result.jsonResponse).getAsJsonObject();
            List<Pair<String, String>> urlList = getUrlFromWebResults(object, true);
            if (urlList == null || urlList.size() <= 0) {
                urlList = getUrlFromWebResults(object, false);
            }
            return urlList;

        } catch (Exception e) {
            Timber.d(e, "exception while search for key term: %s", keyTerm);
        }
        return null;
    }
}
