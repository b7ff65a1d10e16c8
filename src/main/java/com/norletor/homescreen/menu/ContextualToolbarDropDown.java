/*
 * A toolbar variant of ContextualDropDown with its own default style attribute. It skips the left
 * border mask when it is the leftmost child of a ContextualToolbar, and it turns its drop-down off
 * when its adapter is empty unless it is the last view.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.R;

public class ContextualToolbarDropDown extends ContextualDropDown {

    public ContextualToolbarDropDown(@NonNull final Context context) {
        this(context, null, R.attr.ContextualToolbarDropDownStyle);
    }

    public ContextualToolbarDropDown(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualToolbarDropDownStyle);
    }

    public ContextualToolbarDropDown(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void showBorderMask(boolean show) {
        // in the toolbar the first entry must not have a left border
        if (!isFirstEntryInToolbar()) {
            // do the usual thing
            super.showBorderMask(show);
        }
    }

    /**
     * Maps this view's drawing rect into the parent toolbar's coordinates and counts it as first
     * when that rect is non-empty and starts at x 0. For example, a drop-down placed 120 px into
     * the toolbar gets left 120 and is not first. A parent that is not a ContextualToolbar always
     * gives false, so the border is shown as usual.
     */
    private boolean isFirstEntryInToolbar() {
        final ViewParent parent = getParent();
        boolean result = false;
        if (parent instanceof ContextualToolbar) {
            final Rect bounds = new Rect();
            final ContextualToolbar toolbar = (ContextualToolbar)parent;
            getDrawingRect(bounds);
            toolbar.offsetDescendantRectToMyCoords(this, bounds);
            result = !bounds.isEmpty() && bounds.left == 0;
        }
        return result;
    }

    /**
     * Uses the adapter from the superclass. An empty adapter disables the drop-down unless
     * isLastView is true, for example the empty last entry in a path stays enabled.
     */
    public void disableDropDownIfEmptyAndIsNotLastView(boolean isLastView) {
        setDropDownEnabled(!mAdapter.isEmpty() || isLastView);
    }

}
