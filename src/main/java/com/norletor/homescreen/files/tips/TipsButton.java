/*
 * Tips card button: a FrameLayout that inflates tips_button, shows a title from its XML
 * attributes, and passes drawing, touch and size events to a RadialRippleButtonHelper. The helper
 * draws the ripple and is stopped whenever the button stops being visible.
 */
package com.norletor.homescreen.files.tips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.ui.Utils.RadialRippleButtonHelper;

public class TipsButton extends FrameLayout {
    private TextView label;
    private RadialRippleButtonHelper rippleHelper;

    public TipsButton(Context context) {
        this(context, null, 0);
    }

    public TipsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tips_button, this);

        // The helper is created before applyAttrs and setWillNotDraw, so it exists when the first
        // draw, touch or size events arrive.
        rippleHelper = new RadialRippleButtonHelper(this, context, attrs, defStyleAttr);

        label = findViewById(R.id.tipsLabel);
        applyAttrs(context, attrs);
        // A ViewGroup skips onDraw by default; without this line the ripple in onDraw would never
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted first, and the children, such as the label, are drawn later in
        // dispatch, so the ripple appears underneath the text.
        rippleHelper.onDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The helper sees every touch event before normal dispatch, and the result of super is
        // returned, so clicks still reach the listener.
        rippleHelper.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The null check covers calls that arrive before the constructor has assigned
        // rippleHelper.
        if (rippleHelper != null) {
            // Stopping on INVISIBLE or GONE keeps a ripple from going on in a button that cannot
            // be seen.
            if (visibility != View.VISIBLE) {
                rippleHelper.stopRipple();
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void applyAttrs(Context context, AttributeSet attrs) {
        String title = "";

        final TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
            attrs, R.styleable.TipsButton, 0, 0);
        try {
            // Index 0 is the first attribute in R.styleable.TipsButton; if it is unset, getString
            // returns null and the label ends up with no text.
            title = styledAttrs.getString(0);
        } finally {
            // Recycling in finally returns the TypedArray even when reading fails.
            styledAttrs.recycle();
        }
        label.setText(title);
    }
}
