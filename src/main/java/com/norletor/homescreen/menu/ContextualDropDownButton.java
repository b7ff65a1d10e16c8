/*
 * Drop-down menu button that adds no behaviour of its own to ContextualButton. Its constructors
 * fall back to the ContextualToolbarButtonStyle theme attribute when no style attribute is given.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.commonviews.ContextualButton;

/**
 * Drop-down menu button rendered as a ContextualButton
 */
public class ContextualDropDownButton extends ContextualButton {

    public ContextualDropDownButton(final Context context) {
        this(context, null);
    }

    public ContextualDropDownButton(final Context context, final AttributeSet attrs) {
        // Used when the button is inflated from XML.
        this(context, attrs, R.attr.ContextualToolbarButtonStyle);
    }

    public ContextualDropDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
