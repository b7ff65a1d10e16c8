/*
 * Holds the string names shared by the theme code: six color attribute names, three theme style
 * names, and sets of each that ThemeInfo uses to accept colors and to decide whether a base theme
 * can be resolved from resources. The same strings are passed to getIdentifier as "attr" and
 * "style" resource names, so they must match resource names exactly. A static map also translates
 * the manifest words DARK, LIGHT and TRANSLUCENT to style names.
 */
package com.norletor.commoncommandbar.themes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ThemeValues {
    public static final String COLOR_BACKGROUND = "ccbBackgroundColor";
    public static final String COLOR_DIVIDERS = "ccbDividersColor";
    public static final String COLOR_ICON_DEFAULT = "ccbIconsDefaultColor";
    public static final String COLOR_ICON_SELECTED = "ccbIconsSelectedColor";
    public static final String COLOR_ICON_DISABLED = "ccbIconsDisabledColor";
    public static final String COLOR_ICON_BACKGROUND_SELECTED = "ccbIconsSelectedBackgroundColor";

    public static final String THEME_DARK = "CCBThemeDark";
    public static final String THEME_LIGHT = "CCBThemeLight";
    public static final String THEME_TRANSLUCENT = "CCBThemeTranslucent";
    private static final String[] STANDART_THEMES = new String[]{THEME_DARK, THEME_LIGHT, THEME_TRANSLUCENT};
    public static Set<String> standartThemes = new HashSet<>(Arrays.asList(STANDART_THEMES));

    /**
     * Keys are the names of the private ThemeManifestValues constants, so "LIGHT" maps to
     * CCBThemeLight and any other key, lowercase "light" included, finds nothing.
     */
    public static HashMap<String, String> standartThemesFromManifest = new HashMap<>();

    static {
        standartThemesFromManifest.put(ThemeManifestValues.DARK.name(), THEME_DARK);
        standartThemesFromManifest.put(ThemeManifestValues.LIGHT.name(), THEME_LIGHT);
        standartThemesFromManifest.put(ThemeManifestValues.TRANSLUCENT.name(), THEME_TRANSLUCENT);
    }

    private static final String[] STANDART_COLORS = new String[]{COLOR_BACKGROUND, COLOR_ICON_DEFAULT, COLOR_ICON_SELECTED, COLOR_ICON_DISABLED, COLOR_DIVIDERS, COLOR_ICON_BACKGROUND_SELECTED};
    /**
     * Iteration order of this HashSet is not the array order, which is why ThemeInfo's loops over
     * colors follow no fixed order.
     */
    public static Set<String> standartColors = new HashSet<>(Arrays.asList(STANDART_COLORS));

    private enum ThemeManifestValues {DARK, LIGHT, TRANSLUCENT}
}
