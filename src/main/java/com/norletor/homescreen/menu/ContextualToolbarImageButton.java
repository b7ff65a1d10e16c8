/*
 * Image button that only supplies the toolbar image-button style attribute as its default style
 * and leaves all behavior to ContextualImageButton.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.norletor.homescreen.R;

public class ContextualToolbarImageButton extends ContextualImageButton {

    public ContextualToolbarImageButton(Context context) {
        this(context, null, R.attr.ContextualToolbarImageButtonStyle);
    }

    public ContextualToolbarImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualToolbarImageButtonStyle);
    }

    /**
     * Both shorter constructors pass the toolbar style attribute through here.
     */
    public ContextualToolbarImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
