/*
 * A round button with three states set through setState: hidden and disabled, or visible with an
 * expand or a collapse background icon. While it is enabled, a press draws a tinted oval over the
 * whole button through its view overlay, and release or cancel removes it. mIsShadeShown keeps the
 * oval from being added twice. The button also stores a tile mode that the shown code only sets
 * and reads back.
 */
package com.norletor.homescreen.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.norletor.homescreen.R;
import com.norletor.homescreen.tile.TilePresenter;

public class EllipsisButton extends AppCompatButton {

    /**
     * Oval drawable tinted with the default ripple color, built once in initState and reused for
     * every press.
     */
    private ShapeDrawable mCircle;

    public enum ButtonState {
        STATE_DISABLED,
        STATE_EXPAND_ENABLED,
        STATE_COLLAPSE_ENABLED
    }

    private ButtonState mButtonState = ButtonState.STATE_DISABLED;
    /**
     * True while the oval is in the overlay, so repeated down events add it only once.
     */
    private boolean mIsShadeShown = false;

    private TilePresenter.TileMode mMode = TilePresenter.TileMode.EDIT;

    public EllipsisButton(Context context) { super(context); initState(); }
    public EllipsisButton(Context context, AttributeSet attrs) { super(context, attrs); initState(); }
    public EllipsisButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initState(); }

    private void initState() {
        // Runs before the oval exists, which works because the disabled case changes only enabled
        // state and visibility.
        setState(ButtonState.STATE_DISABLED);

        OvalShape circle = new OvalShape();
        mCircle = new ShapeDrawable(circle);
        int color = getResources().getColor(R.color.default_ripple_color);
        mCircle.getPaint().setColor(color);
    }

    public void setState(ButtonState state) {
        mButtonState = state;
        switch (state) {
            case STATE_DISABLED:
                // The background is left as it was; hiding the view is what conceals it.
                setEnabled(false);
                setVisibility(View.INVISIBLE);
                break;
            case STATE_EXPAND_ENABLED:
                setBackground(getResources().getDrawable(R.drawable.ic_recent_ellipsis_closed));
                setEnabled(true);
                setVisibility(View.VISIBLE);
                break;
            case STATE_COLLAPSE_ENABLED:
                setBackground(getResources().getDrawable(R.drawable.ic_recent_ellipsis_opened));
                setEnabled(true);
                setVisibility(View.VISIBLE);
                break;
        }
    }

    public ButtonState getState() {
        return mButtonState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button neither shows nor clears the shade, but the event still goes on to the
        // superclass below.
        if (isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (getState() != ButtonState.STATE_DISABLED) {
                        showShade();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hideShade();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void showShade() {
        if (mIsShadeShown) return;
        // Bounds come from the size at press time, so the oval fills the button even after a
        // resize between presses.
        mCircle.setBounds(new Rect(0, 0, getWidth(), getHeight()));
        getOverlay().add(mCircle);
        mIsShadeShown = true;
    }

    private void hideShade() {
        // Clears the whole overlay, not only the oval, so anything else added to this view's
        // overlay is removed as well.
        getOverlay().clear();
        mIsShadeShown = false;
    }

    public void setMode(TilePresenter.TileMode mode) {
        mMode = mode;
    }

    public TilePresenter.TileMode getMode() {
        return mMode;
    }

}
