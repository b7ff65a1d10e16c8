/*
 * An AppCompatEditText with no behaviour of its own; its three constructors only forward to the
 * superclass so it can be created in code or inflated from a layout, with or without a default
 * style attribute.
 */
package com.norletor.homescreen.tile;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A tile's label, which turns into an editable field when the tile is renamed.
 */
public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
