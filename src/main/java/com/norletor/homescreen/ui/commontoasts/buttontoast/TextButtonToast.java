/*
 * A LinearLayout whose constructors all chain into the three-argument one, which then calls an
 * init step that has an empty body.
 */
package com.norletor.homescreen.ui.commontoasts.buttontoast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextButtonToast extends LinearLayout {
    public TextButtonToast(Context context) {
        this(context, null);
    }

    public TextButtonToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextButtonToast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }
}
