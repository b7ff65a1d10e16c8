/*
 * Holds one section's layout as ItemsAdapter records it: the rectangles of its items, its pixel
 * width, the index in the adapter's flat list where it starts, and how many items it spans. The
 * setters store exactly what they are given, including the list reference. The adapter rewrites
 * the start index whenever an earlier section is inserted, replaced or removed.
 */
package com.norletor.homescreen.recycler;

import android.graphics.Rect;

import java.util.List;

public class SectionGeometry {
    private List<Rect> mItemsGeometry;
    private int mSectionWidth;
    private int mSectionStartPosition;
    /**
     * Counts every item, including an ellipsis item that has no rectangle, so it can be larger
     * than the rectangle count.
     */
    private int mNumberOfItems;
    private long mSectionId;

    /**
     * Constructor.
     * @param itemsGeometry
     * @param sectionWidth
     */
    public SectionGeometry(List<Rect> itemsGeometry,
                           int sectionWidth) {
        mItemsGeometry = itemsGeometry;
        mSectionWidth = sectionWidth;
    }


    public void setItemsGeometry(List<Rect> itemsLocation) {
        mItemsGeometry = itemsLocation;
    }

    public List<Rect> getItemsGeometry() {
        return mItemsGeometry;
    }

    public void setSectionWidth(int width) {
        mSectionWidth = width;
    }

    public int getSectionWidth() {
        return mSectionWidth;
    }

    public void setSectionStartPosition(int startPosition) {
        mSectionStartPosition = startPosition;
    }

    public int getSectionStartPosition() {
        return mSectionStartPosition;
    }

    public void setNumberOfItmesWithinSection(int items) {
        mNumberOfItems = items;
    }

    public int getNumberOfItmesWithinSection() {
        return mNumberOfItems;
    }

    public void setSectionId(long sectionId) {
        mSectionId = sectionId;
    }

    public long getSectionId() {
        return mSectionId;
    }
}
