/*
 * Drop-down entry for the folder bar that counts an empty or null title as empty. Its factory
 * always uses a transparent icon and marks the item as usable for drag and drop.
 */
package com.norletor.homescreen.menu;

import android.text.TextUtils;

import com.norletor.homescreen.R;

public final class DropDownFolderBarItem extends DropDownItem {

    private DropDownFolderBarItem(String title, long tag, int accessibilityTagId, Integer icon, boolean isDndCompatible) {
        super(title, tag, accessibilityTagId, icon, isDndCompatible);
    }

    @Override
    boolean isEmptyItem() {
        return TextUtils.isEmpty(title);
    }

    /**
     * The category value becomes the item's tag, and the accessibility id and icon are fixed
     * transparent resources.
     */
    public static DropDownFolderBarItem createItem(String entry, long category) {
        return new DropDownFolderBarItem(entry, category, R.id.contextual_dropdown_transparent, R.drawable.icon_transparent, true);
    }
}
