/*
 * Answers whether the board's built-in apps are enabled, and notifies a listener when their state
 * changes. Each app has a row under a settings picker provider whose enabled column counts only as
 * the string "true". The library and retention settings come from AdvancedSettings instead, and
 * input availability comes from the panel type. The nested Observer watches the four app URIs,
 * maps a changed URI back to a CoreApp on the io scheduler, re-reads its state, and delivers the
 * pair on the main thread.
 */
package com.norletor.homescreen.utils.apps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class CoreNativeApps {

    private static final String TAG = "CoreNativeAppsManager";

    private static final  String PICKER_PROVIDER = "content://com.android.settings.provider.SMARTPickerProvider";
    private static final String APP_BROWSER = "chromium_channel";
    private static final  String APP_NOTEBOOK_PLAYER = "lessons";
    private static final  String APP_SCREENSHARE = "screenshare_channel";
    private static final  String APP_INPUT_GEN5 = "guest_pc_key";

    private static final  String APP_BROWSER_URI = PICKER_PROVIDER + "/" + APP_BROWSER;
    private static final  String APP_NOTEBOOK_PLAYER_URI = PICKER_PROVIDER + "/" + APP_NOTEBOOK_PLAYER;
    private static final  String APP_SCREENSHARE_URI = PICKER_PROVIDER + "/" + APP_SCREENSHARE;
    private static final  String APP_INPUT_GEN5_URI = PICKER_PROVIDER + "/" + APP_INPUT_GEN5;

    private static final String RETENTION_POLICY_ONE_WEEK = "For 1 week";
    private static final String RETENTION_POLICY_ONE_MONTH = "For 1 Month";

    private CoreNativeApps() { }

    public static boolean isLibraryEnabled(Context context) {
        return AdvancedSettings.isWhiteboardLibraryEnabled(context, false);
    }

    /**
     * Maps the stored retention label to days: "For 1 Month" gives 31, "For 1 week" gives 7, and
     * any other text gives -1. The match is case-sensitive, so "For 1 month" gives -1.
     */
    public static int getRetentionPolicyDays(Context context) {
        String retentionPolicy = AdvancedSettings.getRetentionPolicyDays(context);
        if (retentionPolicy.equals(RETENTION_POLICY_ONE_MONTH)) {
            return 31;
        }
        if (retentionPolicy.equals(RETENTION_POLICY_ONE_WEEK)) {
            return 7;
        }
        return -1;
    }

    public static boolean isBrowserEnabled(Context context) {
        return isCoreAppEnabled(Uri.parse(APP_BROWSER_URI), context);
    }

    /**
     * In ENT mode the player counts as enabled without querying the provider.
     */
    public static boolean isPlayerEnabled(Context context) {
        if (KappIQBoardUtils.isInENTMode(context)) {
            return true;
        }

        return isCoreAppEnabled(Uri.parse(APP_NOTEBOOK_PLAYER_URI), context);
    }

    public static boolean isScreenShareEnabled(Context context) {
        return isCoreAppEnabled(Uri.parse(APP_SCREENSHARE_URI), context);
    }

    /**
     * Depends only on the panel type; no provider row is read.
     */
    public static boolean hasInputApplication(Context context) {
        return KappIQBoardUtils.isInGlassTouchPanel(context);
    }

    /**
     * Queries all columns but reads only enabled. A missing row or column, a null cursor, or a
     * query exception all give false.
     */
    private static boolean isCoreAppEnabled(Uri appURI, Context context) {
        boolean isEnabled = false;
        try (Cursor cursor = context.getContentResolver().query(appURI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("enabled");
                String enabled = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                isEnabled = "true".equals(enabled);
            }
        } catch (Exception e) {
            Log.e(TAG, "Query provider failed! Uri: " + appURI, e);
        }
        return isEnabled;
    }

    /**
     * GEN5_INPUT matches the guest_pc_key row, which the Observer watches even though no static
     * check here reads it.
     */
    public enum CoreApp {
        BROWSER,
        NOTEBOOK,
        SCREENSHARE,
        GEN5_INPUT
    }

    @FunctionalInterface
    public interface CoreAppsChangeListener extends AppsObserver.AppsChangesListener {

        void onPrebuiltAppsChanged(final CoreApp coreApp, final boolean isEnable);
    }

    public static final class Observer extends  AppsObserver<CoreAppsChangeListener> {

        public Observer(Context context) {
            super(context);
        }

        /**
         * The order of the URIs does not matter, because onChange maps each changed URI by its
         * path.
         */
        public void startTrackingAppsChanges(CoreAppsChangeListener listener) {
            super.startTrackingChanges(listener, new Uri[]{
                    Uri.parse(APP_BROWSER_URI),
                    Uri.parse(APP_INPUT_GEN5_URI),
                    Uri.parse(APP_SCREENSHARE_URI),
                    Uri.parse(APP_NOTEBOOK_PLAYER_URI)
            });
        }

        @Override
        protected void onChange(Uri uri) {
            // The BiConsumer receives a null pair when the lookup fails, including when
            // getPrebuiltAppState returns null, since RxJava treats a null from map as an error.
            // notifyPrebuiltAppChanged then drops it.
            super.setDisposable(Single.fromCallable(() -> uri)
                    .map(this::getPrebuiltAppState)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((pair, error) -> notifyPrebuiltAppChanged(pair))
            );
        }

        /**
         * Uses the first path segment as the app key. For example, a change to
         * .../SMARTPickerProvider/screenshare_channel has segments [screenshare_channel], so that
         * row is queried again and (SCREENSHARE, enabled) is returned. An unknown key is still
         * queried but yields null, as does a URI with no path.
         */
        private Pair<CoreApp, Boolean> getPrebuiltAppState(final Uri uri) {
            List<String> segments =  uri.getPathSegments();
            if (!segments.isEmpty()) {
                String lastSegment = segments.get(0);
                if (!TextUtils.isEmpty(lastSegment)) {
                    boolean isEnabled = isCoreAppEnabled(Uri.parse(PICKER_PROVIDER + "/" + lastSegment), context);
                    if (APP_BROWSER.equals(lastSegment)) {
                        return Pair.create(CoreApp.BROWSER, isEnabled);
                    } else if (APP_NOTEBOOK_PLAYER.equals(lastSegment)) {
                        return Pair.create(CoreApp.NOTEBOOK, isEnabled);
                    } else if (APP_INPUT_GEN5.equals(lastSegment)) {
                        return Pair.create(CoreApp.GEN5_INPUT, isEnabled);
                    } else if (APP_SCREENSHARE.equals(lastSegment)) {
                        return Pair.create(CoreApp.SCREENSHARE, isEnabled);
                    }
                }
            }
            return null;
        }

        private void notifyPrebuiltAppChanged(Pair<CoreApp, Boolean> pair) {
            // A null pair here means an unmapped URI or a failed lookup.
            if (listener != null && pair != null) {
                    listener.onPrebuiltAppsChanged(pair.first, pair.second);
            }
        }
    }
}
