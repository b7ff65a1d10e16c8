package com.norletor.homescreen.apps.webloader;

import android.text.TextUtils;

import java.util.Objects;

/**
 * The types, available on web pages, and for that we define icon sizes.
 */
enum IconType {
    /**
     * A lower priority value wins when PageIcon sorts candidates. Apple touch icons come first and
     * FAVICON_DEFAULT comes last.
     */
    APPLE_TOUCH_ICON(0,"apple-touch-icon"),
    APPLE_TOUCH_ICON_PRECOMPOSED(1, "apple-touch-icon-precomposed"),
    FAVICON(2, "icon"),
    SHORTCUT_ICON(3, "shortcut icon"),
    FAVICON_DEFAULT(4, "");

    final String rel;
    final int priority;

    IconType(int p, final String r) {
        priority = p;
        rel = r;
    }

    /**
     * Get IconType from link type rel on web page.
     * @param rel rel value to parse
     * @return IconType with same value
     */
    public static IconType getType(final String rel) {
        // Matching is exact and case-sensitive. An empty rel or any unknown rel, such as
        // "stylesheet", maps to FAVICON_DEFAULT.
        if (TextUtils.isEmpty(rel))
            return FAVICON_DEFAULT;
        for (IconType type : IconType.values()) {
            if (Objects.equals(type.rel, rel))
                return type;
        }
        return FAVICON_DEFAULT;
    }

    @Override
    public String toString() {
        return "IconType{" +
                "rel='" + rel + '\'' +
                ", priority=" + priority +
                '}';
    }
}
