/*
 * Picks the provider list getAllWallpapers reads: BOARD uses "all", USB "all_usb".
 */
package com.norletor.wallpapers.api;

public enum From {

    BOARD,
    USB

}
