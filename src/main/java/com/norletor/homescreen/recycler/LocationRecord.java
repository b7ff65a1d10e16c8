/*
 * Plain holder pairing an item's rectangle with its type, object, index and section id.
 */
package com.norletor.homescreen.recycler;

import android.graphics.Rect;

public class LocationRecord {
    public Rect location;
    public TileAdapter.ViewHolderItemType itemType;
    public Object item;
    public int index;
    public int sectionId;
}
