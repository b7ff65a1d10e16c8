/*
 * Drop-down entry for categories that adds a divider flag and counts an item with an empty or null
 * title as empty. Its two factories differ in divider, accessibility id and drag-and-drop support.
 */
package com.norletor.homescreen.menu;

import android.text.TextUtils;

import com.norletor.homescreen.R;

public final class DropDownCategoryItem extends DropDownItem {
    /**
     * True only for items made by createItem.
     */
    final boolean showDivider;

    private DropDownCategoryItem(String title, long tag, int accessibilityTagId, int icon, boolean showDivider, boolean isDndCompatible) {
        super(title, tag, accessibilityTagId, icon, isDndCompatible);
        this.showDivider = showDivider;
    }

    @Override
    boolean isEmptyItem() {
        return TextUtils.isEmpty(title);
    }

    /**
     * Uses a fixed blank accessibility id, shows a divider and is not usable for drag and drop.
     */
    public static DropDownCategoryItem createItem(String entry, long category, int icon) {
        return new DropDownCategoryItem(entry, category, R.id.contextual_dropdown_category_blank, icon, true, false);
    }

    /**
     * Takes the accessibility id and drag-and-drop flag from the caller and never shows a divider.
     */
    public static DropDownCategoryItem createNoDivider(String entry, long id, int accessID, int icon, boolean dnd) {
        return new DropDownCategoryItem(entry, id, accessID, icon, false, dnd);
    }
}
