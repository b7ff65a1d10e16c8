/*
 * Keeps an in-memory map of feature names to enabled flags, fetched over HTTP as a JSON list and
 * copied to a file in the app's files directory. The constructor reads the expire period from
 * global settings, resolves the server URL, and loads that file so earlier values are ready before
 * any network call. pullFeatures fetches a new body, merges it through tryCacheFeatures, stamps
 * the time and rewrites the file. Each new or changed entry is pushed to subscribed listeners.
 * Expiry is measured from the last successful merge or from the file's modification time.
 */
package com.norletor.smartid.features;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norletor.smartregionapi.IRegionService;
import com.norletor.smartregionapi.SMARTRegionManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;

public class SmartIdFeatureCache {
    private static final String TAG = "SmartIdFeatureCache";
    /**
     * Global setting key giving the expire period in minutes; a missing value falls back to the
     * default.
     */
    private static final String CUSTOM_ID_FEATURE_CHECK_PERIOD_MINUTES = "com.norletor.id_features.check_period_minutes";
    private static final long DEFAULT_EXPIRE_PERIOD_MINUTES = TimeUnit.DAYS.toMinutes(1);//every day
    private static final String CACHE_FILE_SUFFIX = "_features.json";

    /**
     * Called with the feature name and its new flag whenever a merge adds an entry or flips its
     * value.
     */
    public interface FeatureListener {
        void onChange(String featureName, boolean featureEnabled);
    }

    private Context appContext;
    private IRegionService regionManager;
    private String smartIdUrl;
    private String cacheFileName;
    private ISmartIdApi smartIdApi;
    /**
     * Guarded by its own monitor, which also guards cacheTimeStamp.
     */
    private final HashMap<String, Boolean> featureCache = new HashMap<>();
    private final HashSet<FeatureListener> listeners = new HashSet<>();
    private final long expirePeriodMs;
    /**
     * Milliseconds since the epoch of the last load or pull; zero until one happens.
     */
    private long cacheTimeStamp = 0;

    public SmartIdFeatureCache(Context context) {
        appContext = context;

        long expirePeriodMinutes = Settings.Global.getLong(appContext.getContentResolver(),
                CUSTOM_ID_FEATURE_CHECK_PERIOD_MINUTES,
                DEFAULT_EXPIRE_PERIOD_MINUTES);
        // A zero or negative period would make getMsUntilExpiration always return 0, so it is
        // replaced by the default of 1440 minutes.
        if (expirePeriodMinutes <= 0) {
            expirePeriodMinutes = DEFAULT_EXPIRE_PERIOD_MINUTES;
        }
        // The default of 1440 minutes gives 86,400,000 ms.
        this.expirePeriodMs = TimeUnit.MINUTES.toMillis(expirePeriodMinutes);
        Log.d(TAG, "Cahce expire period " + expirePeriodMinutes + " minutes");

        regionManager = new SMARTRegionManager(appContext);
        smartIdUrl = regionManager.getURL("id");
        // The file name is the URL authority (host and any port) plus the suffix, so each region
        // server keeps a separate file.
        cacheFileName = Uri.parse(smartIdUrl).getAuthority() + CACHE_FILE_SUFFIX;
        smartIdApi = createSmartIdAPI();

        Log.d(TAG, "Loading from " + cacheFileName);
        // A missing or unreadable file yields null, which tryCacheFeatures rejects, leaving the
        // map empty and therefore expired.
        String cachedFeaturesBody = loadCacheFromFile();
        if (tryCacheFeatures(cachedFeaturesBody)) {
            Log.d(TAG, "Cache time " + new Date(cacheTimeStamp));
        }
    }

    private ISmartIdApi createSmartIdAPI() {
        return new Retrofit.Builder()
                .baseUrl(smartIdUrl)
                .client(new OkHttpClient().newBuilder().build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ISmartIdApi.class);
    }

    public void subscribe(FeatureListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unsubscribe(FeatureListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs while tryCacheFeatures holds the featureCache lock, so listeners are called on the
     * thread that merged the body.
     */
    void notifyListeners(String changedFeatureName, boolean newEnabled) {
        synchronized (listeners) {
            for (FeatureListener listener : listeners) {
                listener.onChange(changedFeatureName, newEnabled);
            }
        }
    }

    public boolean isEmpty() {
        synchronized (featureCache) {
            return featureCache.isEmpty();
        }
    }

    public boolean isExpired() {
        return getMsUntilExpiration() == 0;
    }

    /**
     * Returns 0 for an empty map, so an unloaded cache counts as expired. With a 24-hour period
     * and a stamp one hour old, it returns 86,400,000 - 3,600,000 = 82,800,000 ms; once the period
     * has passed the result is clamped to 0.
     */
    public long getMsUntilExpiration() {
        if (isEmpty()) return 0;
        synchronized (featureCache) {
            return Math.max((cacheTimeStamp + expirePeriodMs) - new Date().getTime(), 0);
        }
    }

    public long getMsExpirePeriod() {
        return expirePeriodMs;
    }

    /**
     * Nothing is fetched until the returned Completable is subscribed, and the request then runs
     * on the io scheduler. The time stamp and file change only when the body parses; failures are
     * logged and then passed on to the subscriber.
     */
    public Completable pullFeatures() {
        return smartIdApi.getFeatures()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(body -> {
                    if (tryCacheFeatures(body)) {
                        synchronized (featureCache) {
                            cacheTimeStamp = new Date().getTime();
                        }
                        saveCacheToFile(body);
                    }
                })
                .doOnError(throwable -> Log.e(TAG, "pullFeatures: " + throwable.getMessage()))
                .ignoreElement();
    }

    /**
     * Returns null for a name the map has never held.
     */
    public Boolean getFeatureEnabled(String featureName) {
        synchronized (featureCache) {
            return featureCache.get(featureName);
        }
    }

    /**
     * Returns false and leaves the map untouched when the body is empty or not a JSON list.
     * Entries are merged and never removed, so names missing from a newer body keep their last
     * value. A name listed twice ends with its last value.
     */
    private boolean tryCacheFeatures(String featuresBody) {
        synchronized (featureCache) {
            List<IdFeature> features = parseFeaturesBody(featuresBody);
            if (features == null) return false;

            for (IdFeature feature : features) {
                Boolean oldEnabled = featureCache.get(feature.name);
                // Listeners hear only about new names or flipped flags, not unchanged repeats.
                if (oldEnabled == null || oldEnabled != feature.enabled) {
                    notifyListeners(feature.name, feature.enabled);
                }
                featureCache.put(feature.name, feature.enabled);
            }
            Log.d(TAG, "tryCacheFeatures: cache size is " + featureCache.size());
            return true;
        }
    }

    private List<IdFeature> parseFeaturesBody(String body) {
        if (TextUtils.isEmpty(body)) {
            Log.e(TAG, "parseFeaturesBody: json string is empty");
            return null;
        }
        Gson gson = new GsonBuilder().create();
        try {
            // The anonymous TypeToken subclass keeps the generic List<IdFeature> type for Gson,
            // which fills the package-private fields by name.
            return gson.fromJson(body, new TypeToken<List<IdFeature>>() {
            }.getType());
        } catch (JsonParseException e) {
            Log.e(TAG, "parseFeaturesBody: " + e.toString());
            return null;
        }
    }

    private String loadCacheFromFile() {
        File cacheFile = new File(appContext.getFilesDir(), cacheFileName);
        if (cacheFile.exists()) {
            try (BufferedReader buf = new BufferedReader(new FileReader(cacheFile))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Newlines are dropped; JSON does not need them.
                while ((line = buf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // The file's modification time becomes the cache time, so a cache restored after a
                // restart expires on the same schedule as when it was saved.
                cacheTimeStamp = cacheFile.lastModified();
                return stringBuilder.toString();
            } catch (Exception e) {
                Log.e(TAG, "loadCacheFromFile: " + e.toString());
            }
        } else {
            Log.w(TAG, "loadCacheFromFile: No local cache found");
        }
        return null;
    }

    /**
     * Writes the raw response body over any earlier file; returns false after logging if the write
     * fails.
     */
    private boolean saveCacheToFile(String featuresBody) {
        File cacheFile = new File(appContext.getFilesDir(), cacheFileName);
        try (BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(cacheFile))) {
            buf.write(featuresBody.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "saveCacheToFile: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Retrofit endpoint resolved against the region's id URL; the scalars converter hands back the
     * body as a plain string.
     */
    private interface ISmartIdApi {
        @GET("/api/feature/switch")
        Single<String> getFeatures();
    }
}
