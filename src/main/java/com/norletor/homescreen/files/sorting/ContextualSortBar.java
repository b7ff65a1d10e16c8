/*
 * A horizontal bar wrapping a single sort dropdown inflated from a layout. When the dropdown opens
 * or closes, the bar forwards that state to OnFileSortEventsListener along with the bar's own
 * rectangle and the dropdown's adapter, so a listener can place the list relative to the bar. The
 * remaining methods delegate selection, disabling and the chevron to the dropdown, and dimSortBar
 * fades the whole bar.
 */
package com.norletor.homescreen.files.sorting;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.menu.ContextualDropDown;
import com.norletor.homescreen.menu.ContextualDropDownAdapter;
import com.norletor.homescreen.utils.Utils;

public class ContextualSortBar extends LinearLayout {

    private ContextualDropDown mFilesSortDropdown;
    private OnFileSortEventsListener mOnSortEventsListener;

    public interface OnFileSortEventsListener {
        void onShowDropDown(boolean shown, final RectF viewBox, final BaseAdapter dropDownListAdapter);
    }

    private RectF calculateViewBox() {
        return Utils.getRectFromView(this);
    }

    public ContextualSortBar(Context context) {
        // Both shorter constructors pass the ContextualFolderbarStyle attribute as the default
        // style.
        this(context, null, R.attr.ContextualFolderbarStyle);
    }

    public ContextualSortBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualFolderbarStyle);
    }

    public ContextualSortBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.contextual_file_sort_bar, this);
        setOrientation(HORIZONTAL);

        mFilesSortDropdown = findViewById(R.id.dropdown_sort);
        // The rectangle is computed at the moment of each open or close event, so it reflects the
        // bar's current position.
        mFilesSortDropdown.setOnDropDownListener((shown, dropDown) -> {
            if (mOnSortEventsListener != null) {
                mOnSortEventsListener.onShowDropDown(shown, calculateViewBox(), dropDown.getAdapter());
            }
        });
    }

    public void setOnSortSelectedListener(OnFileSortEventsListener listener) {
        mOnSortEventsListener = listener;

        // Passing null also clears the dropdown's drop-down and click listeners, so from then on
        // dropdown events are no longer forwarded by this bar.
        if (mOnSortEventsListener == null) {
            mFilesSortDropdown.setOnDropDownListener(null);
            mFilesSortDropdown.setOnClickListener(null);
        }
    }

    public long setSelectedItem(long id) {
        return mFilesSortDropdown.setSelectedItem(id);
    }

    public long getSelectedItem() {
        return mFilesSortDropdown.getSelectedItemId();
    }

    public void collapseChevron() {
        mFilesSortDropdown.collapseChevron();
    }

    public void setAdapter(ContextualDropDownAdapter adapter) {
        mFilesSortDropdown.setAdapter(adapter);
        // Makes the dropdown display the currently selected item after the adapter is set.
        mFilesSortDropdown.setShowSelectedItem(true);
    }

    public void setTextOfItemToDisable(String title) {
        mFilesSortDropdown.setTextOfItemToDisable(title);
    }

    public void setAllItemsToDisable(boolean disable) {
        mFilesSortDropdown.setAllItemsToDisable(disable);
    }

    public void dimSortBar(boolean dim) {
        mFilesSortDropdown.setHovered(dim);
        // Dimming sets the dropdown's hovered state and drops the bar to 60 percent opacity;
        // undimming restores full opacity.
        setAlpha(dim ? 0.6f : 1);
    }
}
