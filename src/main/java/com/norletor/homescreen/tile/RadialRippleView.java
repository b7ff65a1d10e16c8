/*
 * A FrameLayout that paints a ripple over its children and, while shadows are on, a shadow
 * drawable under its own background. Each touch goes to the ripple helper before normal dispatch,
 * unless ripples are off or the mode is EDIT_INACTIVE. Size changes are passed to the helper and
 * also rebuild the rectangle the shadow is stretched to.
 */
package com.norletor.homescreen.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.RadialRippleEffectHelper;

public class RadialRippleView extends FrameLayout {
    private RadialRippleEffectHelper rippleHelper;
    private boolean enableRippleEffect;
    private boolean enableShadow;
    private TilePresenter.TileMode mMode;

    private int mWidth;
    private int mHight;
    private Drawable mShadow;
    private Rect mRect;

    public RadialRippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public RadialRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialRippleView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setClickable(true);
        enableRippleEffect = true;
        enableShadow = true;
        // Both flags start on, and the helper is built from the same attributes and default style
        // as the view itself.
        rippleHelper = new RadialRippleEffectHelper(this, context, attrs, defStyle);
        mShadow = getContext().getResources().getDrawable(R.drawable.shadow);
    }

    /**
     * Only controls whether touches reach the helper; dispatchDraw still calls the helper's onDraw
     * either way.
     */
    public void enableRippleEffect(boolean enable){
        enableRippleEffect = enable;
        invalidate();
    }

    public void enableShadow(boolean enable){
        enableShadow = enable;
        invalidate();
    }

    public void setMode(TilePresenter.TileMode mode){
        this.mMode = mode;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Calling the helper after super.dispatchDraw places the ripple above every child.
        rippleHelper.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHight = getHeight();
        // mRect starts at the view's own origin and covers its full size; onDraw uses it as the
        // shadow's bounds.
        mRect = new Rect(0, 0, mWidth, mHight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // mMode stays null until setMode is called, and null is not EDIT_INACTIVE, so ripples run
        // by default. The result comes only from normal dispatch, so ripple handling never
        // consumes the event.
        if (enableRippleEffect && mMode != TilePresenter.TileMode.EDIT_INACTIVE) {
            rippleHelper.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(enableShadow){
            mShadow.setBounds(mRect);
            mShadow.draw(canvas);
            // The framework draws the background before onDraw, so the shadow would cover it;
            // drawing the background again puts it back above the shadow.
            getBackground().draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void resetRipple(){
        rippleHelper.resetRipple();
    }
}
