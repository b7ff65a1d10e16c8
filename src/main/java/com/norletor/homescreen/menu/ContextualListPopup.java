/*
 * List view shown as the contextual drop-down's pop-up, with no dividers, scroll bars or selection
 * highlight, a raised background, and short fades for show and hide. setPosition places it by left
 * margin and width. setDnDListener hands a drop listener to its adapter, which must be a
 * ContextualDropDownAdapter already set on the list.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.CustomAnimations;

/**
 * Pop up list view for the contextual drop down
 */
public class ContextualListPopup extends ListView {

    private int animationDuration;

    public ContextualListPopup(Context context) {
        this(context, null);
    }

    public ContextualListPopup(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ContextualListPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // An elevation of 5 lets the pop-up cast a shadow over the content beneath it.
        ViewCompat.setElevation(this, 5.0f);

        setDivider(null);
        setDividerHeight(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // A transparent selector hides the list's pressed and focus highlight.
        setSelector(android.R.color.transparent);

        // setup background of the drop down
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.contextual_dropdown_menu_background));

        animationDuration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The list reports every drag event as handled. The row views set up by
        // ContextualDropDownAdapter handle enter, exit and drop themselves.
        this.setOnDragListener((View v, final DragEvent event) -> {
            // consume all events here
            // the list items handle DnD by themselves
            return true;
        });
    }

    public void show() {
        clearAnimation();
        setVisibility(View.VISIBLE);

        // Raises the pop-up above its siblings before it fades in.
        bringToFront();

        CustomAnimations.animateViewByFadeInWithoutCallback(this, animationDuration);
    }

    public void hide() {
        CustomAnimations.animateViewByFadeOutDecelerate(this, animationDuration);
    }

    public void hideImmediately() {
        setVisibility(View.GONE);
    }

    /**
     * Needs layout params from a parent that uses margin params, because they are cast to
     * MarginLayoutParams. An offset of 48 and a width of 200 give a list 200 px wide with a 48 px
     * left margin and no other margins.
     */
    public void setPosition(int offsetInPx, int widthInPx) {

        getLayoutParams().width = widthInPx;

        final MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        marginLayoutParams.setMargins(offsetInPx, 0, 0, 0);
        setLayoutParams(marginLayoutParams);
    }

    public void setDnDListener(final ContextualDropDownAdapter.OnDropItemListener listener) {
        // Does nothing when no adapter is set yet or the adapter is of another type, so call this
        // after setAdapter.
        final ListAdapter listAdapter = getAdapter();
        if (listAdapter instanceof ContextualDropDownAdapter) {
            ((ContextualDropDownAdapter) listAdapter).setOnDropItemListener(listener);
        }
    }
}
