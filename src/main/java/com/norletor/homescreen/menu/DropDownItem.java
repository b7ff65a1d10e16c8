/*
 * A menu entry value holding a title, a numeric id, an access id, an icon given either as a
 * drawable resource or as a web URL, and a drag-and-drop flag. The factory methods fill in a
 * default access id and icon. Equality and hashing use only id and title.
 */
package com.norletor.homescreen.menu;

import android.text.TextUtils;

import com.norletor.homescreen.R;

import java.util.Objects;

public class DropDownItem {
    /**
     * The icon parameter is unboxed into the int field, so it must not be null.
     */
    protected DropDownItem(String title, long id, int accessID, Integer icon, boolean lock) {
        this.title = title;
        this.id = id;
        this.accessID = accessID;
        iconResId = icon;
        useDragAndDrop = lock;
    }

    public String title;
    public final long id;
    public final int accessID;
    public int iconResId;
    public String iconUrl = null;
    public boolean useDragAndDrop;

    /**
     * A null or empty title marks the entry as empty.
     */
    boolean isEmptyItem() {
        return TextUtils.isEmpty(title);
    }

    /**
     * Zero means no resource icon; createItemNoIcon produces this.
     */
    boolean hasResourceIcon() {
        return iconResId != 0;
    }

    /**
     * The transparent stub set by createItem(title, id) is nonzero, so such an item also reports
     * hasResourceIcon.
     */
    boolean hasStubIcon() {
        return iconResId == R.drawable.icon_transparent;
    }

    public boolean hasWebIcon() {
        return !TextUtils.isEmpty(iconUrl);
    }

    public static DropDownItem createItem(String title, long id, int accessID, int icon, boolean useDragAndDrop) {
        return new DropDownItem(title, id, accessID, icon, useDragAndDrop);
    }

    public static DropDownItem createItem(String title, long id) {
        // Defaults are the transparent access id, the transparent stub icon and drag-and-drop
        // enabled.
        return createItem(title, id, R.id.contextual_dropdown_transparent, R.drawable.icon_transparent, true);
    }

    public static DropDownItem createItemNoIcon(String title, long id) {
        return new DropDownItem(title, id, R.id.contextual_dropdown_transparent, 0, true);
    }

    @Override
    public String toString() {
        return "ListItem(" + "id: " + id + ", title: " + title + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DropDownItem listItem = (DropDownItem) o;
        // Two items with the same id and title are equal even if their access ids, icons or drag
        // flags differ. hashCode uses the same two fields so that it stays consistent.
        return id == listItem.id && Objects.equals(title, listItem.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, id);
    }
}
