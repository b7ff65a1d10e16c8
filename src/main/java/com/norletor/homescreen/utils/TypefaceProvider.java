/*
 * Picks a Typeface for handwriting-style text from the default locale, or creates one from a
 * family name. getTypeface sends the name "handwriting" to the locale-based choice and creates any
 * other name directly. Both methods store their result in the shared static field font. A null
 * name to getTypeface returns whatever was stored last, which is null before any call.
 */
package com.norletor.homescreen.utils;

import android.graphics.Typeface;

import java.util.Locale;

// Util class for Typeface
public class TypefaceProvider {
    /**
     * Matched exactly against Locale.toString(). A locale written as "zh_CN_#Hans", or "ja" with
     * no country, gets the default handwriting font.
     */
    private static final String LOCALE_CHINESE_SIMPLIFIED = "zh_CN";
    private static final String LOCALE_CHINESE_TRADITIONAL = "zh_TW";
    private static final String LOCALE_VIETNAMESE = "vi_VN";
    private static final String LOCALE_JAPANESE = "ja_JP";
    private static final String LOCALE_KOREAN = "ko_KR";

    private static final String FONT_HANDWRITE_NORMAL = "verveine_w_rg";
    private static final String FONT_NATOSANS_SEMIBOLD = "NotoSans-SemiBold";
    private static final String FONT_HANDWRITE_CHINESE = "dfgirlhk-w7";
    private static final String FONT_HANDWRITE_VIETNAMESE = "patrick-hand-reg";
    private static final String FONT_HANDWRITE_JAPANESE = "mitimasu";
    private static final String FONT_HANDWRITE_KOREAN = "HUHome132";

    private static final String FONT_HANDWRITING = "handwriting";

    /**
     * Shared, unsynchronized result of the most recent lookup by either method.
     */
    private static Typeface font;

    private TypefaceProvider() {}

    public static Typeface getHandwritingTypeface() {
        final String locale = Locale.getDefault().toString();
        if(locale.equals(LOCALE_CHINESE_SIMPLIFIED)){
            // This goes through getTypeface, but that name is not "handwriting", so it ends in
            // Typeface.create without recursing.
            font = getTypeface(FONT_NATOSANS_SEMIBOLD);
        } else if (locale.equals(LOCALE_CHINESE_TRADITIONAL)){
            font = Typeface.create(FONT_HANDWRITE_CHINESE, Typeface.NORMAL);
        } else if (LOCALE_VIETNAMESE.equals(locale)){
            font = Typeface.create(FONT_HANDWRITE_VIETNAMESE, Typeface.NORMAL);
        } else if (LOCALE_JAPANESE.equals(locale)){
            font = Typeface.create(FONT_HANDWRITE_JAPANESE, Typeface.NORMAL);
        } else if (LOCALE_KOREAN.equals(locale)){
            font = Typeface.create(FONT_HANDWRITE_KOREAN, Typeface.NORMAL);
        } else {
            font = Typeface.create(FONT_HANDWRITE_NORMAL, Typeface.NORMAL);
        }

        return font;
    }

    public static Typeface getTypeface(String fontFamilyName) {
        if (fontFamilyName != null) {
            if (FONT_HANDWRITING.equals(fontFamilyName)) {
                font = getHandwritingTypeface();
            } else {
                font = Typeface.create(fontFamilyName, Typeface.NORMAL);
            }
        }

        return font;
    }
}
