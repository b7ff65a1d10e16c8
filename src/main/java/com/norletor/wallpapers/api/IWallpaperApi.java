package com.norletor.wallpapers.api;

import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All calls go through a content provider and need a live Context; without one, reads return null,
 * empty or default values and writes do nothing.
 */
public interface IWallpaperApi {

    /**
     * Used to set current wallpapers. Will trigger a callback to any
     * implementation of {@link WallpaperListener} that is actively observing
     *
     * @param wallpaper Uri to new current wallpaper
     */
    void setWallpaper(Uri wallpaper);

    /**
     * @param which Which wallpaper to get
     * @return Uri to the current wallpaper
     */
    Uri getWallpaper(Which which);

    /**
     * Method for retrieving wallpapers from api
     */
    Map<Which, Uri> getWallpaper();

    /**
     * @return list of all installed wallpapers.
     */
    List<Uri> getAllWallpapers();

    /**
     * Any value other than BOARD, including null, reads the USB list.
     */
    List<Uri> getAllWallpapers(From from);

    /**
     * @param which Which wallpaper to get
     * @return Uri to the default wallpaper
     */
    Uri getDefaultWallpaper(Which which);

    /**
     * Will remove the given list of wallpapers from the
     * wallpaper provider.
     *
     * @param wallpapers the list of wallpapers to remove
     */
    void removeWallpapers(Set<Uri> wallpapers);

    /**
     * Will send the current wallpapers to the scaler.
     */
    void sendWallpaperToScaler();

    /**
     * Will remove the given wallpaper from the wallpaper api
     *
     * @param wallpaper the wallpaper to remove
     */
    void removeWallpaper(Uri wallpaper);

    /**
     * Will register an observer to report changes to the current wallpaper
     */
    void startObserving();

    /**
     * Will only call {@link WallpaperListener#onWallpaperChanged(Uri, Uri)}
     * for the current wallpaper from api
     */
    void requestCurrentWallpaper();

    /**
     * Will revoke any observers registered by {@link #startObserving()}
     */
    void stopObserving();
}
