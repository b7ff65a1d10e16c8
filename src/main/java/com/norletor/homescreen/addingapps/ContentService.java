/*
 * Fetches app-store categories and app listings over HTTPS from a configurable base URL, parses
 * the JSON with Gson into CategoryInfo and AppStoreAppsList objects, and delivers results
 * asynchronously. setBaseUrl must have been called before any request, since every URL is built
 * from it. The async methods capture the caller's Looper, run the network work on the given
 * ExecutorService, and post onResult or onError back to that Looper with the request id.
 * getAppsResponse makes one blocking request and returns the raw body, or "{}" on any failure.
 * getAppsForCategory repeats it over page tokens, and parseAppStoreData validates each app by
 * platform before keeping it.
 */
package com.norletor.homescreen.addingapps;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norletor.homescreen.addingapps.AppStoreAppsList.AppStoreApp;
import com.norletor.homescreen.apps.Industry;
import com.norletor.homescreen.utils.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class ContentService {

    public interface CategoriesListener {
        void onResult(UUID requestId, List<CategoryInfo> categories);
        void onError(UUID requestId);
    }

    /**
     * Platform filters for the platform query parameter, joined with commas in getAppsResponse;
     * PLATFORM_ALL_APPS sends both values.
     */
    static final String[] PLATFORM_ANDROID_APP = {AppStoreAppsList.PLATFORM_ANDROID};
    static final String[] PLATFORM_WEB_APP = {AppStoreAppsList.PLATFORM_WEB};
    static final String[] PLATFORM_ALL_APPS = {AppStoreAppsList.PLATFORM_ANDROID, AppStoreAppsList.PLATFORM_WEB};

    private static final String LOCALE_PARAMETER = "locale";
    private static final String CATEGORY_PATH = "categories";
    private static final String APP_STORE_PATH1 = "v2";
    private static final String APP_STORE_PATH2 = "appstore";
    private static final String SORT_COLUMN = "title";

    /**
     * Static so the static request methods can read it without an instance.
     */
    private static String sBaseUrl;
    private static ContentService sContentService = new ContentService();

    public static ContentService getInstance() {
        return sContentService;
    }

    private ContentService() { }

    public void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
        Timber.d("App store base url is: %s", baseUrl);
    }

    private static Uri.Builder getBaseUriBuilder() {
        Uri baseUri = Uri.parse(sBaseUrl);
        return new Uri.Builder().scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getEncodedAuthority())
                .appendPath(APP_STORE_PATH1)
                .appendPath(APP_STORE_PATH2);
    }

    /**
     * Returns null without any callback when resultsListener is null, and returns null after
     * posting onError to the main looper when the calling thread has no Looper; otherwise returns
     * the submitted task's Future.
     */
    static Future<?> getCategories(final ExecutorService executorService,
                                   final UUID requestId,
                                   final String acceptLanguage,
                                   final CategoriesListener resultsListener) {
        if (resultsListener == null) {
            return null;
        }
        // Copies the id into a fresh, equal UUID that the callbacks receive; a null requestId
        // throws here on the calling thread.
        final UUID safeRequestId = UUID.fromString(requestId.toString());

        // Results must come back on the caller's thread, so a thread without a Looper cannot
        // receive them.
        final Looper callbackLooper = Looper.myLooper();
        if (callbackLooper == null) {
            Timber.e("Cannot get looper when getting apps categories.");
            new Handler(Looper.getMainLooper()).post(() -> resultsListener.onError(safeRequestId));
            return null;
        }
        return executorService.submit(() -> {
            try {
                Uri.Builder uriBuilder = getBaseUriBuilder().appendPath(CATEGORY_PATH);

                if (acceptLanguage != null && acceptLanguage.length() > 0) {
                    uriBuilder.appendQueryParameter(LOCALE_PARAMETER, acceptLanguage);
                }
                String urlString = uriBuilder.build().toString();
                URL url = new URL(urlString);
                // The cast requires an https base URL; any other scheme throws ClassCastException,
                // which the catch turns into onError.
                HttpsURLConnection c = (HttpsURLConnection) url.openConnection();

                InputStream stream = c.getInputStream();
                // The \A delimiter makes the whole body one token; an empty body throws
                // NoSuchElementException and ends in onError.
                String responseJson = new Scanner(stream).useDelimiter("\\A").next();
                if (responseJson == null) {
                    responseJson = "[]";
                }
                JsonParser parser = new JsonParser();
                // The body must be a JSON array; an object or malformed text throws and is
                // reported as onError.
                JsonArray categories = parser.parse(responseJson).getAsJsonArray();
                final List<CategoryInfo> catList = parseCategoryData(categories);
                // Move the Android category to the front of the list.
                for (CategoryInfo category : catList) {
                    // Only the first case-insensitive match is moved; the break is needed because
                    // the list was changed inside the for-each, and going on would throw
                    // ConcurrentModificationException.
                    if ("Android".equalsIgnoreCase(category.name)) {
                        catList.remove(category);
                        catList.add(0, category);
                        break;
                    }
                }
                // catList is handed over on the caller's looper, and the worker does not touch it
                // afterwards.
                new Handler(callbackLooper).post(() -> resultsListener.onResult(safeRequestId, catList));
            } catch (Exception e) {
                Timber.d(e, "Exception while getting categories from CS.");
                new Handler(callbackLooper).post(() -> resultsListener.onError(safeRequestId));
            }
        });
    }

    /**
     * Returns defaultString for an empty key, a missing key, a JSON null, or an object or array
     * value; numbers and booleans come back as strings, so 42 becomes "42".
     */
    private static String getStringFromData(JsonObject object, final String key, final String defaultString) {
        if (key == null || key.length() == 0) {
            return defaultString;
        }
        if (!object.has(key)) {
            return defaultString;
        }
        JsonElement element = object.get(key);
        if (element == null) {
            return defaultString;
        }
        if (!element.isJsonPrimitive()) {
            return defaultString;
        }
        JsonPrimitive prim = element.getAsJsonPrimitive();
        return prim.getAsString();
    }

    /**
     * Entries that are not objects, and objects lacking id or category, are logged and skipped; an
     * id or category that is not a primitive throws, which fails the whole getCategories request.
     */
    private static List<CategoryInfo> parseCategoryData(JsonArray categories) {
        List<CategoryInfo> categoryInfoList = new ArrayList<>();
        for (JsonElement categoryElement : categories) {
            if (!categoryElement.isJsonObject()) {
                Timber.e("Category array element is not an object.");
                continue;
            }
            JsonObject category = categoryElement.getAsJsonObject();
            CategoryInfo catInfo = null;
            if (category.has("id") && category.has("category")) {
                String id = category.getAsJsonPrimitive("id").getAsString();
                String name = category.getAsJsonPrimitive("category").getAsString();
                catInfo = new CategoryInfo(id, name);
            } else {
                Timber.e("Category object does not contain all keys");
            }
            if (catInfo != null) {
                categoryInfoList.add(catInfo);
            }
        }
        return categoryInfoList;
    }

    /**
     * Required by both known platforms, after their own field checks.
     */
    private static boolean commonAppSanityCheck(AppStoreApp app) {
        if (TextUtils.isEmpty(app.remoteId)) {
            Timber.e("CS app id is empty.");
            return false;
        }
        return true;
    }

    private static boolean webAppSanityCheck(AppStoreApp app) {
        if (TextUtils.isEmpty(app.url)) {
            Timber.e("CS app url is empty.");
            return false;
        }
        return commonAppSanityCheck(app);
    }

    private static boolean androidAppSanityCheck(AppStoreApp app) {
        if (TextUtils.isEmpty(app.apkUrl)) {
            Timber.e("CS android app apk is empty.");
            return false;
        }
        if (TextUtils.isEmpty(app.packageName)) {
            Timber.e("CS android app package name is empty.");
            return false;
        }
        return commonAppSanityCheck(app);
    }

    /**
     * Writes WEB onto the app itself when its platform is empty, so a kept app then reports WEB;
     * platforms other than ANDROID or WEB, in any letter case, are rejected.
     */
    private static boolean appSanityCheck(AppStoreApp app) {
        if (TextUtils.isEmpty(app.platform)) {
            Timber.d("App platform type is null, defaulting to web app.");
            app.platform = AppStoreAppsList.PLATFORM_WEB;
        }
        if (AppStoreAppsList.isAndroidAppType(app.platform)) {
            return androidAppSanityCheck(app);
        } else if (AppStoreAppsList.isWebAppType(app.platform)) {
            return webAppSanityCheck(app);
        }
        Timber.e("App platform type is not predefined value: %s", app.platform);
        return false;
    }

    /**
     * Returns an empty list with no token or timestamp for a null object or a missing data key,
     * rather than null.
     */
    public static AppStoreAppsList parseAppStoreData(JsonObject jsonData) {
        AppStoreAppsList appsInfo = new AppStoreAppsList();
        if (jsonData == null) {
            return appsInfo;
        }
        if (!jsonData.has("data")) {
            Timber.e("App store data does not contain data key");
            return appsInfo;
        }
        JsonArray apps = jsonData.getAsJsonArray("data");
        if (apps == null) {
            Timber.e("App store data is null");
            return appsInfo;
        }

        for (JsonElement appElement : apps) {
            // Each element must be an object; any other element throws, which getAppsForCategory
            // reports as onError.
            JsonObject app = appElement.getAsJsonObject();
            // id and title must both be present; the remaining fields stay null when absent.
            if (app.has("id") && app.has("title")) {
                AppStoreApp appInfo = new AppStoreApp();
                appInfo.remoteId = getStringFromData(app, "id", null);
                appInfo.name = getStringFromData(app, "title", null);
                appInfo.description = getStringFromData(app, "description", null);
                appInfo.preview = getStringFromData(app, "iconBlobLocation", null);
                appInfo.bigPreview = getStringFromData(app, "imageBlobLocation", null);
                appInfo.url = getStringFromData(app, "url", null);
                appInfo.apkUrl = getStringFromData(app, "apkBlobLocation", null);
                appInfo.platform = getStringFromData(app, "platform", null);
                appInfo.packageName = getStringFromData(app, "packageName", null);
                if (!appSanityCheck(appInfo)) {
                    continue;
                }
                appsInfo.appsList.add(appInfo);
            } else {
                Timber.e("App store data does not contain all required data.");
            }
        }
        if (jsonData.has("nextPageToken")) {
            // The token is set only when present; getAppsForCategory stops paging when it is
            // missing or empty.
            appsInfo.nextPageToken = jsonData.getAsJsonPrimitive("nextPageToken").getAsString();
        }
        if (jsonData.has("serverTime")) {
            // serverTime is read as a long and kept as its decimal string, the form
            // getAppsResponse sends as updatedAfter.
            appsInfo.timeStamp = Long.toString(jsonData.getAsJsonPrimitive("serverTime").getAsLong());
        }
        return appsInfo;
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. Each non-empty argument adds one
     * query parameter, and minSdkVersion is added only when myOsVersion is positive. industry is
     * always sent, so a null industry throws inside the try and yields "{}".
     */
    public static String getAppsResponse(final String category,
                                         final String acceptLang, final String nextPageToken,
                                         final String timeStamp, final String[] platforms,
                                         Industry industry, final int myOsVersion, final String sortColumn) {
        InputStream stream = null;
        HttpsURLConnection c = null;
        // "{}" is the failure result: it parses as an empty object, so parseAppStoreData returns
        // an empty list with no next page.
        String result = "{}";
        try {
            Uri.Builder uriBuilder = getBaseUriBuilder();

            if (!TextUtils.isEmpty(category)) {
                uriBuilder.appendQueryParameter("category", category);
            }
            if (!TextUtils.isEmpty(nextPageToken)) {
                uriBuilder.appendQueryParameter("nextPageToken", nextPageToken);
            }
            if (!TextUtils.isEmpty(acceptLang)) {
                uriBuilder.appendQueryParameter(LOCALE_PARAMETER, acceptLang);
            }
            if (!TextUtils.isEmpty(timeStamp)) {
                uriBuilder.appendQueryParameter("updatedAfter", timeStamp);
            }
            if (platforms != null && platforms.length > 0) {
                uriBuilder.appendQueryParameter("platform", StringUtils.toCommaSeparatedString(platforms));
            }
            if (!TextUtils.isEmpty(sortColumn)) {
                uriBuilder.appendQueryParameter("sortBy", sortColumn);
            }
            if (myOsVersion > 0) {
                uriBuilder.appendQueryParameter("minSdkVersion", Integer.toString(myOsVersion));
            }
            uriBuilder.appendQueryParameter("industry", industry.getIndustry());

            String urlString = uriBuilder.build().toString();
            URL url;

            url = new URL(urlString);
            c = (HttpsURLConnection) url.openConnection();

            stream = c.getInputStream();
            String responseJson = new Scanner(stream).useDelimiter("\\A").next();
            if (responseJson != null) {
                result = responseJson;
            }
        } catch (Exception e) {
            Timber.e(e, "Exception while getting apps.");
            result = "{}";
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // Ignore.
            }
            try {
                if (c != null) {
                    c.disconnect();
                }
            } catch (Exception e) {
                // Ignore.
            }
        }
        return result;
    }

    static Future<?> getAppsForCategory(final ExecutorService executorService,
                                        final UUID requestId, final String category,
                                        final String acceptLanguage, final String[] platforms,
                                        Industry industry,
                                        final CSAppsListener resultsListener) {
        if (resultsListener == null) {
            return null;
        }
        final UUID safeRequestId = UUID.fromString(requestId.toString());

        final Looper callbackLooper = Looper.myLooper();
        // Unlike getCategories, a missing Looper calls onError directly on the calling thread
        // before returning null.
        if (callbackLooper == null) {
            Timber.e("Cannot get looper when getting apps categories.");
            resultsListener.onError(safeRequestId);
            return null;
        }
        return executorService.submit(() -> {
            try {
                // The first page has no page token and no updatedAfter; it is filtered by the
                // device SDK level and sorted by title.
                final String responseJson = getAppsResponse(category, acceptLanguage, null, null,
                        platforms, industry, Build.VERSION.SDK_INT, SORT_COLUMN);
                JsonParser parser = new JsonParser();
                JsonObject jsonData = parser.parse(responseJson).getAsJsonObject();
                AppStoreAppsList categoryResult = new AppStoreAppsList();
                AppStoreAppsList tmpResult = parseAppStoreData(jsonData);
                String lastToken = null;
                categoryResult.appsList.addAll(tmpResult.appsList);
                // Keep fetching pages until there is no new page token.
                while (tmpResult.nextPageToken != null && tmpResult.nextPageToken.length() > 0
                        && (lastToken == null || !lastToken.equals(tmpResult.nextPageToken))) {
                    // Cancelling the Future with interruption sets this flag; the thrown exception
                    // lands in the catch and posts onError.
                    if (Thread.currentThread().isInterrupted()) {
                        Timber.d("Get apps from CS interrupted.");
                        throw new InterruptedException();
                    }
                    // Remembering the token stops the loop when the server sends the same token
                    // again: tokens A then A fetch page A once and end. A failed page comes back
                    // as "{}" with no token, so the loop ends with the apps gathered so far.
                    lastToken = tmpResult.nextPageToken;
                    final String nextResponseJson = getAppsResponse(category,
                            acceptLanguage, tmpResult.nextPageToken, null, platforms, industry,
                            Build.VERSION.SDK_INT, SORT_COLUMN);
                    jsonData = parser.parse(nextResponseJson).getAsJsonObject();
                    tmpResult = parseAppStoreData(jsonData);
                    categoryResult.appsList.addAll(tmpResult.appsList);
                }
                // All pages are merged into one list; categoryResult keeps a null nextPageToken
                // and timeStamp.
                new Handler(callbackLooper).post(() -> resultsListener.onResult(safeRequestId, categoryResult));
            } catch (Exception e) {
                Timber.d(e, "Exception while getting apps from CS.");
                new Handler(callbackLooper).post(() -> resultsListener.onError(safeRequestId));
            }
        });
    }

    public interface CSAppsListener {
        void onResult(UUID requestId, AppStoreAppsList categoryContentsList);
        void onError(UUID requestId);
    }
}
