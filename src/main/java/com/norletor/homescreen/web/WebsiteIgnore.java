package com.norletor.homescreen.web;

import android.util.Log;

import java.net.URI;

public class WebsiteIgnore {

    private static final String TAG = "WebsiteIgnore";

    public static final String[] ignoreSites = {
        "play.google.com",
        "itunes.apple.com"
    };

    /**
     * Matches only the whole host, ignoring case, so a subdomain of a listed site is not ignored.
     */
    public static boolean shouldIgnoreUrl(final String url) {
        try {
            final URI uri = new URI(url);
            final String host = uri.getHost();
            for(String ignoreSite : ignoreSites) {
                if(ignoreSite.compareToIgnoreCase(host) == 0)
                    return true;
            }
            return false;
        } catch(Exception e) {
            Log.e(TAG, "url exception: ", e);
            return true;
        }
    }
}
