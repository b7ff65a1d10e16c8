/*
 * Resolves and caches, per MIME type, the icon of an app that can view that type along with a
 * background colour taken from that icon. getMimeAppIcon checks the process-wide singleton's map
 * first. On a miss, getAppIcon queries the package manager with a typed VIEW intent. It falls back
 * to a fixed HTML viewer package for text/html, then retries with a content URI built from the
 * file path. The outcome, including a null for no match, is stored until clearCache empties the
 * map.
 */
package com.norletor.homescreen.files;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.util.CollectionUtils;
import com.norletor.homescreen.utils.ImageUtils;
import com.norletor.homescreen.utils.apps.NativeApps;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class MimeAppManager {

    /**
     * Icon paired with the colour ImageUtils derived from it, with the caller's default as the
     * fallback colour.
     */
    public class IconData {
        public Drawable drawable;
        public int     fillColor;

        IconData(Drawable drawable, int fillColor) {
            this.drawable  = drawable;
            this.fillColor = fillColor;
        }
    }

    private static MimeAppManager sMimeAppManagerInstance = new MimeAppManager();
    /**
     * Keyed by the MIME type exactly as the caller passed it, not the normalized form. A null
     * value records that no icon was found for that type.
     */
    private                  Map<String, IconData> mimeMap = new HashMap<>();

    private static String HTML_MIME = "text/html";
    private static String HTML_VIEWER_PACKAGE = "com.android.htmlviewer";


    public static MimeAppManager getInstance() {
        return sMimeAppManagerInstance;
    }

    private MimeAppManager() {
    }

    /**
     * True only for text/html, compared case-insensitively; only this type gets the fixed viewer
     * fallback.
     */
    private static boolean needToUseAndroidResolver(@NonNull final String mimeType) {
        return HTML_MIME.equalsIgnoreCase(mimeType);
    }

    /**
     * Returns null for a null or empty type. The filePath is only used on the first lookup of a
     * type; later calls for that type return the cached result whatever file they pass.
     */
    public IconData getMimeAppIcon(final Context context,
                                   final String mimeType,
                                   int defBackColor,
                                   String filePath) {
        IconData iconData;

        if (TextUtils.isEmpty(mimeType)) {
            return null;
        } else if (mimeMap.containsKey(mimeType)) {
            return mimeMap.get(mimeType);
        } else {
            Drawable appIcon = getAppIcon(context, mimeType, filePath);

            if (appIcon == null) {
                mimeMap.put(mimeType, null);

                return null;
            } else {
                int backgroundColor = ImageUtils.backgroundColorFromImage(appIcon,
                        defBackColor);

                iconData = new IconData(appIcon,
                        backgroundColor);

                mimeMap.put(mimeType, iconData);
                return iconData;
            }
        }
    }


    private Drawable getAppIcon(Context context, String mimeType, String filePath) {
        // Normalization trims, lower-cases and drops parameters, so "Text/HTML; charset=utf-8" is
        // queried as "text/html".
        String normalizedMimeType = Intent.normalizeMimeType(mimeType);

        PackageManager packageManager = context.getPackageManager();
        Intent   intent   = new Intent(Intent.ACTION_VIEW);

        intent.setType(normalizedMimeType);

        List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent, 0);

        if(CollectionUtils.isEmpty(list)) {
            // The HTML fallback is taken only when the type-only query matched nothing, before any
            // URI retry.
            if(needToUseAndroidResolver(normalizedMimeType)) {
                return NativeApps.getIcon(context,
                        Objects.requireNonNull(HTML_VIEWER_PACKAGE));
            }

            // retry with the file's content URI //
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);

                // FileProvider.getUriForFile throws IllegalArgumentException for a file outside
                // its configured paths, and that is not caught here.
                Uri uri = FileProvider.getUriForFile(context, "com.norletor.homescreen.fileprovider", file);

                // The retry adds a content URI to the type, so activities whose filters also
                // require a data scheme can match.
                intent.setDataAndType(uri, Intent.normalizeMimeType(normalizedMimeType));
                list = packageManager.queryIntentActivities(
                        intent, 0);
            }

            if(CollectionUtils.isEmpty(list)) {
                return null;
            }
        }

        // pick first element - assume best result //
        ResolveInfo resolveInfo = list.get(0);
        // Takes the first entry in the order the package manager returned.
        String      packageName = resolveInfo.activityInfo.applicationInfo.packageName;

        try {
            Drawable icon = packageManager.getApplicationIcon(packageName);
            return icon;

        } catch (PackageManager.NameNotFoundException e) {
            // A package that vanished between the query and the icon lookup is only logged, and
            // the method falls through to return null.
            Timber.i("Failed to find icon for package %1$s using mime-type %2$s",
                    packageName,
                    normalizedMimeType);
        }

        return null;
    }

    /**
     * Reads the user's preferred activities. It pairs each filter with the activity at the same
     * index, which is why mismatched list sizes abort with null. It returns the package of the
     * first filter whose data types include the given MIME type.
     */
    private String getPackageForMimeType(@NonNull final PackageManager packageManager,
                                         @NonNull final String mime) {
        List<IntentFilter> filters  = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();

        packageManager.getPreferredActivities(filters, activities, null);

        if (activities.size() == 0) {
            return null;
        }

        if (filters.size() != activities.size()) {
            Timber.e("filter count and preferred activities count " +
                    "are different.");
            return null;
        }

        for (IntentFilter filter : filters) {
            if (filter.hasDataType(mime)) {
                return activities.get(filters.indexOf(filter)).getPackageName();
            }
        }

        return null;
    }

    /**
     * Forces every type to be resolved again on its next lookup, including types cached as misses.
     */
    public void clearCache() {
        mimeMap.clear();
    }
}
