/*
 * Holds one page of app-store results: the parsed apps plus the paging token and server timestamp,
 * with case-insensitive platform checks and a null-tolerant emptiness test.
 */
package com.norletor.homescreen.addingapps;

import java.util.ArrayList;
import java.util.List;

public class AppStoreAppsList {

    public String nextPageToken;
    public String timeStamp;
    public List<AppStoreApp> appsList = new ArrayList<>();

    static final String PLATFORM_ANDROID = "ANDROID";
    public static final String PLATFORM_WEB = "WEB";
    /**
     * Case-insensitive and false for null, so "android" matches but a missing platform does not.
     */
    static boolean isAndroidAppType(final String platform) {
        return PLATFORM_ANDROID.equalsIgnoreCase(platform);
    }
    static boolean isWebAppType(final String platform) {
        return PLATFORM_WEB.equalsIgnoreCase(platform);
    }

    @interface AppPlatform {}

    public static class AppStoreApp {
        public String remoteId = null;
        public String name = null;
        public String preview = null;
        String bigPreview = null;
        String description = null;
        public String url = null;
        public boolean isAdded = false;
        long rowId = -1;
        String apkUrl = null;
        String platform = null;
        String packageName = null;
    }

    /**
     * True for a null list, a null appsList or an empty one.
     */
    public static boolean isEmpty(final AppStoreAppsList list) {
        return (list == null || list.appsList == null || list.appsList.isEmpty());
    }
}
