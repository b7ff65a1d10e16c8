/*
 * Builds a lower-case language tag from the device configuration; the class holds no state and
 * cannot be instantiated.
 */
package com.norletor.homescreen.addingapps;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The board's language as web services take it.
 */
public final class AppLocaleHelper {
    private AppLocaleHelper() {
    }

    /**
     * The Accept-Language value of the context's locale, lower case: "en-us", or "fr" when the
     * locale has no country.
     */
    public static String getAcceptedLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Locale reports an empty country when none is set. So French alone gives "fr", while
        // en_US gives "en-US".
        String tag = TextUtils.isEmpty(country) ? language : language + "-" + country;
        // Locale.ROOT keeps the lower-casing independent of the device language; under a Turkish
        // locale an "I" would otherwise not become "i".
        return tag.toLowerCase(Locale.ROOT);
    }
}
