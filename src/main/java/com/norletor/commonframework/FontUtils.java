/*
 * Builds Android Typefaces by font family name. getTypeface passes through any name except
 * "handwriting", which it routes to getHandwritingTypeface. That method chooses a family from the
 * exact string form of the default locale, such as "ja_JP", and uses verveine_w_rg for every other
 * locale. Both methods catch any exception, log it, and return null in that case.
 */
package com.norletor.commonframework;

import android.graphics.Typeface;
import android.util.Log;

import java.util.Locale;

public final class FontUtils {
    public static final String FONT_HANDWRITING = "handwriting";
    public static final String FONT_HANDWRITE_NORMAL = "verveine_w_rg";
    public static final String FONT_HANDWRITE_CHINESE = "dfgirlhk-w7";
    public static final String FONT_HANDWRITE_VIETNAMESE = "patrick-hand-reg";
    public static final String FONT_HANDWRITE_JAPANESE = "mitimasu";
    public static final String FONT_HANDWRITE_KOREAN = "HUHome132";

    private static final String LOCALE_CHINESE_SIMPLIFIED = "zh_CN";
    private static final String LOCALE_CHINESE_TRADITIONAL = "zh_TW";
    private static final String LOCALE_VIETNAMESE = "vi_VN";
    private static final String LOCALE_JAPANESE = "ja_JP";
    private static final String LOCALE_KOREAN = "ko_KR";
    private static final String TAG = "FontUtils";

    public static Typeface getHandwritingTypeface() {
        Typeface tf = null;
        // Locale.toString gives language_country, plus any variant or script suffix, and the
        // comparisons below need an exact match, so "ja" alone or "zh_CN_#Hans" falls to the
        // default branch.
        String currentLocale = Locale.getDefault().toString();

        try {
            if (currentLocale.equals(LOCALE_CHINESE_SIMPLIFIED)) { // Chinese Simplified (Only)
                // Goes back through getTypeface with a name other than "handwriting", so the two
                // methods do not recurse further.
                tf = FontUtils.getTypeface("ProximaNova-Regular");
            } else if (currentLocale.equals(LOCALE_CHINESE_TRADITIONAL)) { // Chinese Traditional (only)
                tf = Typeface.create(FontUtils.FONT_HANDWRITE_CHINESE, Typeface.NORMAL);
            } else if (LOCALE_VIETNAMESE.equals(currentLocale)) { // Vietnamese
                tf = Typeface.create(FontUtils.FONT_HANDWRITE_VIETNAMESE, Typeface.NORMAL);
            } else if (LOCALE_JAPANESE.equals(currentLocale)) { // Japanese
                tf = Typeface.create(FontUtils.FONT_HANDWRITE_JAPANESE, Typeface.NORMAL);
            } else if (LOCALE_KOREAN.equals(currentLocale)) { // Korean
                tf = Typeface.create(FontUtils.FONT_HANDWRITE_KOREAN, Typeface.NORMAL);
            } else { // All other locales.
                tf = Typeface.create(FontUtils.FONT_HANDWRITE_NORMAL, Typeface.NORMAL);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to load font: ", e);
        }

        return tf;
    }

    public static Typeface getTypeface(String fontName) {
        Typeface tf = null;
        try {
            // A null name returns null without logging.
            if (fontName != null) {
                if (FONT_HANDWRITING.equals(fontName)) {
                    tf = getHandwritingTypeface();
                } else {
                    tf = Typeface.create(fontName, Typeface.NORMAL);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to load font: ", e);
        }
        return tf;
    }
}
