/*
 * Static helpers for web search requests: the base URI comes from a system property with a
 * built-in fallback, and the accepted language comes from AppLocaleHelper for the given context.
 */
package com.norletor.homescreen.web;

import android.content.Context;
import android.net.Uri;
import android.os.SysProperties;

import com.norletor.homescreen.addingapps.AppLocaleHelper;

/**
 * Where the web search service lives and which language it answers in. The service's base URL is
 * the system property BASE_URL_PROPERTY when that is set.
 */
public final class BingConstants {
    public static final String BASE_URL_PROPERTY = "persist.norletor.websearch_url";
    private static final String DEFAULT_BASE_URL = "https://api.bing.microsoft.com/v7.0";

    private BingConstants() {
    }

    public static Uri.Builder getBaseUriBuilder() {
        // The property is read on every call, so a changed value takes effect on the next request;
        // each call returns a fresh builder, so callers can append paths and queries without
        // affecting each other.
        return Uri.parse(SysProperties.getString(BASE_URL_PROPERTY, DEFAULT_BASE_URL)).buildUpon();
    }

    public static String getAcceptange(Context context) {
        return AppLocaleHelper.getAcceptedLanguage(context);
    }
}
