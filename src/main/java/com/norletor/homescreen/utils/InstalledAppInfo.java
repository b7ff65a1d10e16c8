/*
 * Plain holder that pairs an app's title and package name with whether the app may be favoured;
 * only title is visible outside the package.
 */
package com.norletor.homescreen.utils;

/**
 * Holder for application name, package name and favoriting state
 */
public class InstalledAppInfo {
    /** title of application */
    public String title;
    /** package name of application */
    String packageName;
    /** True if app can be favoured */
    boolean canBeFavoured;

    InstalledAppInfo(String title, String packageName, boolean canBeFavoured) {
        this.title = title;
        this.packageName = packageName;
        this.canBeFavoured = canBeFavoured;
    }
}
