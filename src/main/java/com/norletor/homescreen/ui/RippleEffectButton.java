/*
 * Button that draws its own centred label and then a touch ripple over it, handing drawing, touch,
 * size and visibility events to a RadialRippleButtonHelper. The label width is measured whenever
 * the text changes and reused on every draw. Touch events reach the helper before normal button
 * handling, so the ripple starts whatever the button then does with the event. Leaving the visible
 * state clears the ripple, so it is not shown again when the button reappears.
 */
package com.norletor.homescreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.norletor.homescreen.ui.Utils.RadialRippleButtonHelper;

public class RippleEffectButton extends AppCompatButton {

    private float textWidth;

    private RadialRippleButtonHelper rippleHelper;
    private int boundsShift;
    private boolean enableShadowBorder = true;

    public RippleEffectButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RippleEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RippleEffectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        boundsShift = context.getResources().getDimensionPixelSize(R.dimen.dialog_shadow);
        // Runs from every constructor after super, so the helper reads ripple colour and duration
        // from the same attributes and style as the button.
        this.rippleHelper = new RadialRippleButtonHelper(this, context, attrs, defStyle);
    }

    public void enableShadowBorder(boolean enabled) {
        enableShadowBorder = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Replaces the platform text drawing: the label is drawn by hand and the ripple after it,
        // so the ripple lies on top of the label.
        drawText(canvas);
        rippleHelper.onDraw(canvas);
    }

    private void drawText(Canvas canvas) {
        CharSequence text = getText();
        Paint paint = getPaint();
        if (text != null && paint != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The colour follows the current drawable state, such as pressed or disabled, and
            // falls back to 0 when the colour list has no match.
            paint.setColor(getTextColors().getColorForState(getDrawableState(), 0));
            // Example: a 200 px wide view with 80 px of text puts the text at x 60.
            float xPos = (float) ((getRight() - getLeft() - textWidth) / 2);
            // Centres the text vertically; ascent is negative, so height 100, ascent -30 and
            // descent 8 give a baseline at (100 + 30 - 8) / 2 = 61.
            float yPos = (float) ((getBottom() - getTop() - fontMetrics.ascent - fontMetrics.descent) / 2);
            canvas.drawText(text, 0, text.length(), xPos, yPos, paint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Caches the width that drawText centres on; it is only recomputed here, when the text
        // changes.
        textWidth = getPaint().measureText(text, 0, text.length());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Called before super so the helper sees every event, even ones the button consumes; the
        // helper's return value is ignored.
        rippleHelper.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Gives the helper the size it needs for the ripple's final radius and for the
        // out-of-bounds check on moves.
        rippleHelper.onSizeChanged(w,h,oldw,oldh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // rippleHelper is still null for any call that arrives before init has run.
        if (rippleHelper != null && visibility != VISIBLE) {
            rippleHelper.stopRipple();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

}
