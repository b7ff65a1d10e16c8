package com.norletor.wallpapers.api;

import android.os.Environment;

import java.io.File;

final class Utils {

    /**
     * Resolved once, when the class loads, from the shared Pictures directory.
     */
    private static final String WALLPAPER_BASE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    private static final String CACHE_DIR = WALLPAPER_BASE_DIR + File.separator + "cache";
    private static final String DEFAULT_DIR = WALLPAPER_BASE_DIR + File.separator + "default";
    private static final String DEFAULT_WALLPAPER_FILENAME = "default.png";
    private static final String FILE_SCHEME = "file://";

    static final String DEFAULT_WALLPAPER_URI = FILE_SCHEME + DEFAULT_DIR + File.separator + DEFAULT_WALLPAPER_FILENAME;
    /**
     * Same file name as the original, but kept under the "cache" folder.
     */
    static final String DEFAULT_BLURRED_WALLPAPER_URI = FILE_SCHEME + CACHE_DIR + File.separator + DEFAULT_WALLPAPER_FILENAME;

    private Utils() {
    }

}
