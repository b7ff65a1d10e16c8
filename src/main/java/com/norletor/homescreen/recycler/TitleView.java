/*
 * A text view whose constructors chain down to the three-argument one, so every instance, inflated
 * or created in code, starts with wrap-content layout parameters.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title above a group of tiles in a tile list. It wraps its text until a parent sets other
 * layout parameters, so TileAdapter can measure titles with a detached one.
 */
public class TitleView extends AppCompatTextView {
    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        // The platform textViewStyle attribute is the default style, the same one a plain text
        // view uses, so titles pick up the theme's text appearance.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view created in code would otherwise have no layout parameters until a parent gives it
        // some.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
