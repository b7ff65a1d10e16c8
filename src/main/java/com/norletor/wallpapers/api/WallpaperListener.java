package com.norletor.wallpapers.api;

import android.net.Uri;

/**
 * Callers must be the Context passed to getApi, since WallpaperApi casts that Context to this
 * type.
 */
public interface WallpaperListener {

    /**
     * Will be called when the current wallpaper is changed.
     *
     * @param wallpaper        Uri to new wallpaper
     * @param blurredWallpaper Uri to the blurred version of the wallpaper
     * @see IWallpaperApi#startObserving()
     */
    void onWallpaperChanged(Uri wallpaper, Uri blurredWallpaper);

}
