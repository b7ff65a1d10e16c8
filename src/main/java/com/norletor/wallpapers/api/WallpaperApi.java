/*
 * Client for a wallpaper content provider: each call resolves the weakly held Context and, while
 * it is alive, queries or updates a provider URI through the ContentResolver, logging and
 * swallowing exceptions. Reads of the current wallpaper expect at least two rows, original at
 * position 0 and blurred at position 1, with the URI string in column 1; the single-wallpaper read
 * falls back to file defaults otherwise. startObserving registers a ContentObserver whose changes
 * call requestCurrentWallpaper, which hands both URIs to the Context if it implements
 * WallpaperListener. stopObserving undoes this and clears the Context, so a fresh instance must
 * then come from getApi.
 */
package com.norletor.wallpapers.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.norletor.kappiq.analytics.MixPanelWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WallpaperApi implements IWallpaperApi {

    private static final String TAG = "WallpaperApi";

    private static final String KEY_WALLPAPER_ORIG = "original";

    /**
     * Single shared instance, replaced by getApi whenever its Context differs or has been
     * collected.
     */
    private static WallpaperApi instance;

    /**
     * Held weakly so this object does not keep the Context alive; most methods return early, or
     * return null, empty or default results, once it is cleared.
     */
    private WeakReference<Context> contextWeakReference;

    private ContentObserver mObserver;
    private Handler mHandler;

    private WallpaperApi(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    public static IWallpaperApi getApi(Context context) {
        // Identity comparison: passing a different Context object builds a new instance, and that
        // instance has no observer of its own.
        if (instance == null || instance.contextWeakReference.get() != context) {
            instance = new WallpaperApi(context);
        }
        return instance;
    }

    @Override
    public void setWallpaper(Uri wallpaper) {
        ContentValues values = new ContentValues();
        // The URI string travels under the "original" key as the only value.
        values.put(KEY_WALLPAPER_ORIG, wallpaper.toString());
        Context context = contextWeakReference.get();
        if (context == null) {
            return;
        }
        try {
            context.getContentResolver().update(WallpaperUris.CURRENT_WALLPAPER_URI, values, null, null);
            // Analytics run only after the update returns without throwing.
            trackChangingBackgroundEvent(context, wallpaper);
        } catch (Exception e) {
            Log.e(TAG, "Error during applying wallpaper! " + e);
        }
    }

    @Override
    public Uri getWallpaper(Which which) {
        Context context = contextWeakReference.get();
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(WallpaperUris.CURRENT_WALLPAPER_URI, null, null, null, null);

            // Both rows are required; a cursor with zero or one row, or a failed query, ends at
            // the default below.
            if (cursor != null && cursor.getCount() > 1) {
                switch (which) {
                    case BLURRED:
                        // BLURRED reads row 1; ORIGINAL and any other value read row 0.
                        cursor.moveToPosition(1);
                        break;
                    case ORIGINAL:
                        //no break
                    default:
                        cursor.moveToPosition(0);
                        break;
                }
                // A null string in column 1 makes Uri.parse throw, which the catch turns into the
                // default result.
                return Uri.parse(cursor.getString(1));
            }
        } catch (Exception e) {
            Log.d(TAG, "Error during retrieving wallpaper! " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached on a missing, short or failing query, so a null result only comes from a
        // collected Context.
        return getDefaultWallpaper(which);
    }

    @Override
    public Map<Which, Uri> getWallpaper() {
        Context context = contextWeakReference.get();
        if (context == null) {
            // Null only when the Context is gone; a short or failing query yields an empty map
            // instead, which requestCurrentWallpaper treats as nothing to report.
            return null;
        }
        Cursor cursor = null;
        Map<Which, Uri> map = new HashMap<>();
        try {
            cursor = context.getContentResolver().query(WallpaperUris.CURRENT_WALLPAPER_URI, null, null, null, null);
            // Rows beyond the second are ignored; if reading the second row throws, the map keeps
            // only ORIGINAL.
            if (cursor != null && cursor.getCount() > 1) {
                cursor.moveToFirst();
                map.put(Which.ORIGINAL, Uri.parse(cursor.getString(1)));
                cursor.moveToNext();
                map.put(Which.BLURRED, Uri.parse(cursor.getString(1)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during retrieving wallpapers! " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    @Override
    public List<Uri> getAllWallpapers() {
        return getAllWallpapers(From.BOARD);
    }

    @Override
    public List<Uri> getAllWallpapers(From from) {
        List<Uri> uris = new ArrayList<>();
        Context context = contextWeakReference.get();
        if (context == null) {
            return uris;
        }
        Cursor cursor = null;
        try {
            // Any From other than BOARD, including null, selects the USB list.
            cursor = context.getContentResolver().query(
                    from == From.BOARD ? WallpaperUris.GET_ALL_WALLPAPERS_URI : WallpaperUris.GET_ALL_USB_WALLPAPERS_URI,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row starting
                // with the first.
                while (cursor.moveToNext()) {
                    uris.add(Uri.parse(cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during retrieving wallpapers", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uris;
    }

    @Override
    public Uri getDefaultWallpaper(Which which) {
        // Any Which other than ORIGINAL, including null, gets the blurred default.
        return Uri.parse(which == Which.ORIGINAL ? Utils.DEFAULT_WALLPAPER_URI : Utils.DEFAULT_BLURRED_WALLPAPER_URI);
    }

    @Override
    public void removeWallpapers(Set<Uri> wallpapers) {
        Context context = contextWeakReference.get();
        if (context == null || wallpapers == null || wallpapers.isEmpty()) {
            return;
        }

        // Each URI string is both key and value, so the provider receives one update carrying the
        // whole set as keys.
        ContentValues values = new ContentValues();
        for (Uri wallpaper : wallpapers) {
            String key = wallpaper.toString();
            values.put(key, key);
        }

        try {
            context.getContentResolver().update(WallpaperUris.REMOVE_WALLPAPER_URI, values, null, null);
        } catch (Exception e) {
            Log.e(TAG, "Error during removing wallpapers", e);
        }
    }

    @Override
    public void sendWallpaperToScaler() {
        Context context = contextWeakReference.get();
        if (context == null) {
            return;
        }
        try {
            // The URI alone carries the request; the values are empty.
            context.getContentResolver().update(WallpaperUris.SEND_TO_SCALER_WALLPAPER_URI, new ContentValues(), null, null);
        } catch (Exception e) {
            Log.e(TAG, "Error during applying wallpaper on scaler", e);
        }
    }

    @Override
    public void removeWallpaper(Uri wallpaper) {
        removeWallpapers(Collections.singleton(wallpaper));
    }

    @Override
    public void startObserving() {
        if (mHandler == null) {
            // A Handler created this way binds to the calling thread's Looper, so startObserving
            // must run on a thread that has one, and change callbacks arrive there.
            mHandler = new Handler();
        }
        if (mObserver == null) {
            mObserver = new ContentObserver(mHandler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return false;
                }

                @Override
                public void onChange(boolean selfChange) {
                    if (!selfChange) {
                        // Each external change re-queries the provider and pushes the result to
                        // the listener Context.
                        requestCurrentWallpaper();
                    }
                }
            };
        }
        Context context = contextWeakReference.get();
        if (context == null) {
            return;
        }
        // notifyForDescendants is true, so changes under deeper paths of the current URI also
        // trigger onChange.
        context.getContentResolver().registerContentObserver(WallpaperUris.CURRENT_WALLPAPER_URI, true, mObserver);
    }

    @Override
    public void stopObserving() {
        // Does nothing if startObserving never ran or stopObserving already ran.
        if (mHandler == null || mObserver == null) {
            return;
        }
        Context context = contextWeakReference.get();
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(mObserver);
        }

        // Drops pending callbacks so no queued requestCurrentWallpaper runs after stopping.
        mHandler.removeCallbacksAndMessages(null);
        // After this getApi sees a null Context and builds a new instance on its next call.
        contextWeakReference.clear();
        mObserver = null;
        mHandler = null;
    }

    @Override
    public void requestCurrentWallpaper() {
        Context context = contextWeakReference.get();
        // Queried before the listener check, so the provider is read even when the Context cannot
        // take the result.
        Map<Which, Uri> wallpaper = getWallpaper();
        if (context == null || !(context instanceof WallpaperListener) || wallpaper == null || wallpaper.isEmpty()) {
            return;
        }

        Uri original = wallpaper.get(Which.ORIGINAL);
        // Null when only the first row could be read.
        Uri blurred = wallpaper.get(Which.BLURRED);
        ((WallpaperListener) context).onWallpaperChanged(original, blurred);
    }

    private void trackChangingBackgroundEvent(Context context, Uri newBackgroundUri) {
        // The new URI is attached as a string parameter of the analytics event.
        Pair<Integer, Object> pairParamStringInfo = new Pair<>(R.string.param_uri_info, newBackgroundUri.toString());
        MixPanelWrapper.track(context, R.string.action_wallpaper_changed, pairParamStringInfo);
    }

}
