/*
 * Carries a command-bar theme, made of a base theme id plus a map from color attribute name to
 * ARGB int, and moves it through an Android Message. createThemeMessage flattens the holder into a
 * Bundle, and parseThemeMessage reads only the standard color keys back into a ThemeInfoBuilder.
 * buildFromResources then fills each missing standard color from the base theme's style resource,
 * or with 0 when the theme is not standard. Instances can only be made by the builder, and the
 * builder and every ThemeInfo it builds share one ThemeHolder.
 */
package com.norletor.commoncommandbar.themes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ThemeInfo {
    /**
     * Assigned only by ThemeInfoBuilder, because the constructor is private; equals and hashCode
     * depend entirely on it.
     */
    private ThemeHolder themeHolder;
    private static final String MSG_FIELD_THEME_ID = "baseThemeId";
    private static final String TAG = "ThemeInfo";

    private ThemeInfo() {
    }

    public Message createThemeMessage() {
        Message m = Message.obtain();
        // Theme change message code
        m.what = 203;
        Bundle b = new Bundle();
        // A null or empty id writes no key, so the receiving side reads null and treats the theme
        // as custom.
        if (!TextUtils.isEmpty(themeHolder.baseThemeId)) {
            b.putString(MSG_FIELD_THEME_ID, themeHolder.baseThemeId);
        }
        for (Map.Entry<String, Integer> e : themeHolder.colors.entrySet()) {
            // Each Bundle key is the attribute name itself, such as ccbBackgroundColor, which lets
            // parseThemeMessage look colors up by the same names.
            b.putInt(e.getKey(), e.getValue());
        }
        m.setData(b);
        return m;
    }

    public static ThemeInfo parseThemeMessage(Context c, Message m) {
        Bundle b = m.getData();
        // Returns null for any other message code or when the message has no data, so callers must
        // handle null.
        if (m.what == 203 && b != null) {
            String baseThemeId = b.getString(MSG_FIELD_THEME_ID, null);
            ThemeInfoBuilder builder = new ThemeInfoBuilder(baseThemeId);
            // Bundle keys outside standartColors are ignored, so unknown keys from the sender are
            // dropped here.
            for (String color : ThemeValues.standartColors) {
                if (b.containsKey(color)) {
                    builder.withColor(color, b.getInt(color));
                }
            }
            // Resolving against resources means a received theme ends up with all six standard
            // colors even if the sender sent only some.
            return builder.buildFromResources(c);
        }
        return null;
    }

    public String getBaseThemeId() {
        return themeHolder.baseThemeId;
    }

    public Integer getAttributeColor(String attr) {
        // Both an unknown attribute name and a standard one that was never set give 0 rather than
        // null.
        if (ThemeValues.standartColors.contains(attr) && themeHolder.colors.containsKey(attr)) {
            return themeHolder.colors.get(attr);
        }
        return getDefaultColor();
    }

    @Override
    public String toString() {
        return themeHolder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThemeInfo)) return false;

        ThemeInfo themeInfo = (ThemeInfo) o;

        return themeHolder != null ? themeHolder.equals(themeInfo.themeHolder) : themeInfo.themeHolder == null;
    }

    @Override
    public int hashCode() {
        return themeHolder != null ? themeHolder.hashCode() : 0;
    }

    private static class ThemeHolder {

        public String baseThemeId;

        public HashMap<String, Integer> colors = new HashMap<>();

        private void addColorString(StringBuilder builder, String CCBTheme, Integer color) {
            if (color != null) {
                // Null colors are skipped; for example 0xFF000000 is printed as "ff000000".
                builder.append(", ").append(CCBTheme)
                        .append(" = ")
                        .append(Integer.toHexString(color));
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ThemeHolder{")
                    .append("baseThemeId='")
                    .append(baseThemeId)
                    .append('\'');

            for (Map.Entry<String, Integer> e : colors.entrySet()) {
                addColorString(builder, e.getKey(), e.getValue());
            }
            return builder.append('}')
                    .toString();
        }

        public void setColor(String attr, int color) {
            colors.put(attr, color);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ThemeHolder)) return false;

            ThemeHolder that = (ThemeHolder) o;

            if (baseThemeId != null ? !baseThemeId.equals(that.baseThemeId) : that.baseThemeId != null)
                return false;
            return colors != null ? colors.equals(that.colors) : that.colors == null;
        }

        @Override
        public int hashCode() {
            int result = baseThemeId != null ? baseThemeId.hashCode() : 0;
            result = 31 * result + (colors != null ? colors.hashCode() : 0);
            return result;
        }
    }

    public static class ThemeInfoBuilder {

        /**
         * Shared with each ThemeInfo built from this builder, so later withColor calls change
         * those instances too.
         */
        ThemeHolder holder = new ThemeHolder();

        public ThemeInfoBuilder(String baseThemeId) {
            // A null or unknown id only logs a warning and is still stored as the base theme id.
            if (!ThemeValues.standartThemes.contains(baseThemeId)) {
                Log.w(TAG, "Custom theme setup, please fill all colors");
            }
            holder.baseThemeId = baseThemeId;
        }

        public ThemeInfoBuilder withColor(String attr, int color) {
            if (!ThemeValues.standartColors.contains(attr)) {
                Log.e(TAG, "Unknown color attribute: " + attr);
                // Returns null instead of this for an unknown attribute, so a chained call on the
                // result would throw NullPointerException.
                return null;
            }
            holder.setColor(attr, color);
            return this;
        }

        /**
         * Leaves unset colors absent; getAttributeColor then reports 0 for them.
         */
        public ThemeInfo build() {
            ThemeInfo info = new ThemeInfo();
            info.themeHolder = holder;
            return info;
        }

        public ThemeInfo buildFromResources(Context context) {
            ThemeInfo info = new ThemeInfo();
            info.themeHolder = holder;
            // For example, with base id CCBThemeDark and only the background color set, the other
            // five colors are read from that style; with a custom id they all become 0.
            boolean standardTheme = ThemeValues.standartThemes.contains(holder.baseThemeId);
            for (String color : ThemeValues.standartColors) {
                // Colors set explicitly always win over the theme's values.
                if (!holder.colors.containsKey(color)) {
                    int tempColor = getDefaultColor();
                    if (standardTheme) {
                        tempColor = getThemeColor(context, holder.baseThemeId, color);
                    }
                    holder.setColor(color, tempColor);
                }
            }
            return info;
        }

        private int getThemeColor(Context context, String theme, String attr) {
            // getIdentifier returns 0 when no matching resource exists, so both the style and the
            // attribute must be present in the app package.
            int themeId = context.getResources().getIdentifier(theme, "style", context.getPackageName());
            int attrId = context.getResources().getIdentifier(attr, "attr", context.getPackageName());
            if (themeId != 0 && attrId != 0) {
                int color;
                try {
                    TypedArray themeArray = context.obtainStyledAttributes(themeId, new int[]{attrId});
                    // An attribute that the style does not define gives the default color 0.
                    color = themeArray.getColor(0, getDefaultColor());
                    // Hands the TypedArray back to the system after reading one value from it.
                    themeArray.recycle();
                    return color;
                } catch (Resources.NotFoundException | UnsupportedOperationException e) {
                    Log.e(TAG, e.toString());
                }
                return getDefaultColor();
            } else {
                return getDefaultColor();
            }
        }
    }

    /**
     * 0 as an ARGB int is fully transparent black, and it is the fallback for every color lookup
     * in this class.
     */
    private static int getDefaultColor() {
        return 0;
    }

}
