/*
 * Defines the content provider URIs that WallpaperApi targets, each made by appending one path
 * segment to the authority base.
 */
package com.norletor.wallpapers.api;

import android.net.Uri;

public final class WallpaperUris {

    public static final String AUTHORITY = "com.norletor.wallpaper.WallpaperProvider";

    private static final String CONTENT_SCHEME = "content://";

    private static final String GET_ALL_WALLPAPERS = "all";
    private static final String GET_ALL_USB_WALLPAPERS = "all_usb";

    private static final String CURRENT_WALLPAPER = "current";

    private static final String REMOVE_WALLPAPERS = "remove";

    private static final String SEND_TO_SCALER_WALLPAPER = "send_to_scaler";
    public static final Uri BASE_WALLPAPER_URI = Uri.parse(CONTENT_SCHEME + AUTHORITY);
    public static final Uri GET_ALL_WALLPAPERS_URI = Uri.withAppendedPath(BASE_WALLPAPER_URI, GET_ALL_WALLPAPERS);
    public static final Uri GET_ALL_USB_WALLPAPERS_URI = Uri.withAppendedPath(BASE_WALLPAPER_URI, GET_ALL_USB_WALLPAPERS);

    /**
     * Queried, updated and observed by WallpaperApi; its rows hold the original then the blurred
     * wallpaper.
     */
    public static final Uri CURRENT_WALLPAPER_URI = Uri.withAppendedPath(BASE_WALLPAPER_URI, CURRENT_WALLPAPER);

    public static final Uri REMOVE_WALLPAPER_URI = Uri.withAppendedPath(BASE_WALLPAPER_URI, REMOVE_WALLPAPERS);

    public static final Uri SEND_TO_SCALER_WALLPAPER_URI = Uri.withAppendedPath(BASE_WALLPAPER_URI, SEND_TO_SCALER_WALLPAPER);

    private WallpaperUris() {
    }

}
