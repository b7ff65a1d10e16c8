/*
 * Fetches query completions from the Bing suggestions endpoint. doBingSuggestion blocks on one
 * HTTPS request, reads the whole JSON body, and collects the displayText of each entry in
 * suggestion groups named Web. suggestionSearch runs that call on a new thread and posts the
 * outcome back to the Looper of the thread that called it.
 */
package com.norletor.homescreen.web;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class BingSuggestions {
    /**
     * Throws IOException when the connection or read fails; otherwise returns null when no
     * suggestion groups came back, or a list that may be empty.
     */
    static public List<String> doBingSuggestion(String query, String acceptLanguage) throws IOException {
        // Builds .../suggestions?q=<query>&offset=0&safesearch=Strict&count=3 on the base URI from
        // BingConstants; Uri.Builder encodes the parameter values.
        String q = BingConstants.getBaseUriBuilder()
                .appendPath("suggestions")
                .appendQueryParameter("q", query)
                .appendQueryParameter("offset", "0")
                .appendQueryParameter("safesearch", "Strict")
                .appendQueryParameter("count", "3")
                .build().toString();

        URL url = new URL(q);
        HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
        String subscriptionKey = "YOUR_SUBSCRIPTION_KEY";

        connection.setRequestProperty("Ocp-Apim-Subscription-Key", subscriptionKey);
        // The caller's language value is forwarded unchanged as the Accept-Language header.
        connection.setRequestProperty("Accept-Language", acceptLanguage);
        InputStream stream = connection.getInputStream();

        // The \A delimiter matches only at the start of input, so next() returns the entire
        // response body as a single token.
        String response = new Scanner(stream).useDelimiter("\\A").next();

        SearchResults result = new SearchResults(new HashMap<String, String>(), response);
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result.jsonResponse).getAsJsonObject();

        // A body without suggestionGroups, or with an empty array, yields null instead of an empty
        // list, so callers must handle both.
        if (!object.has("suggestionGroups")) {
            return null;
        }

        JsonArray groups = object.getAsJsonArray("suggestionGroups");
        if (groups == null || groups.size() == 0) {
            return null;
        }

        List<String> suggestions = new ArrayList<>();

        // Non-object elements, groups with another name and entries lacking a primitive
        // displayText are skipped silently, so the list can be empty even when groups exist.
        for(JsonElement elem : groups) {
            if(!elem.isJsonObject()) {
                continue;
            }

            JsonObject group = elem.getAsJsonObject();
            JsonElement nameElem = group.get("name");

            // Group names are compared ignoring case, so "web" and "WEB" both match.
            if (nameElem != null && nameElem.isJsonPrimitive() && nameElem.getAsString().compareToIgnoreCase("Web") == 0) {
                JsonElement searchSuggestionsElem = group.get("searchSuggestions");
                if (searchSuggestionsElem != null && searchSuggestionsElem.isJsonArray()) {
                    JsonArray suggestionArray = searchSuggestionsElem.getAsJsonArray();

                    for (JsonElement son : suggestionArray) {
                        if(!son.isJsonObject()) {
                            continue;
                        }

                        JsonObject suggestion = son.getAsJsonObject();
                        JsonElement displayText = suggestion.get("displayText");
                        if (displayText != null && displayText.isJsonPrimitive()) {
                            suggestions.add(displayText.getAsString());
                        }
                    }
                }
            }
        }

        return suggestions;
    }

    /**
     * Both methods receive the query that produced them and run on the looper captured when
     * suggestionSearch was called.
     */
    public interface SuggestionCallback {

        void onSuggestions(String query, List<String> suggestions);

        void onError(String query);
    }

    public static void suggestionSearch(final String query, final String market, SuggestionCallback callback) {
        // Captured on the calling thread before the worker starts, because inside the worker
        // Looper.myLooper() would refer to the new thread; the caller must therefore run on a
        // thread that has a Looper.
        final Looper looper = Looper.myLooper();
        Thread t = new Thread(() -> {
            try {
                List<String> suggestions = BingSuggestions.doBingSuggestion(query, market);
                Handler handler = new Handler(looper);
                // The list may be null when the response had no suggestion groups; it is passed to
                // the callback as is.
                handler.post(() -> callback.onSuggestions(query, suggestions));
            } catch (Exception e) {
                Timber.d(e, "Exception while performing suggestion search: %s", query);
                // Any exception, including JSON parsing errors, is logged and reported through
                // onError with the original query.
                if (callback != null) {
                    Handler handler = new Handler(looper);
                    handler.post(() -> callback.onError(query));
                }
            }
        });
        t.start();
    }
}
