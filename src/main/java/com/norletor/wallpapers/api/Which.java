/*
 * Selects the original or blurred wallpaper, read from cursor row 0 or row 1.
 */
package com.norletor.wallpapers.api;

public enum Which {

    ORIGINAL, BLURRED

}
