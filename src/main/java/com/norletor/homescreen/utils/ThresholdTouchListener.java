/*
 * Turns a touch down into a call to onThresholdClick, with a flag saying whether the press landed
 * inside the view's visible on-screen area. Every other action is consumed without a call.
 */
package com.norletor.homescreen.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener with performing click action with dynamic threshold distance.
 * ONLY FOR FRONT-END VIEWS - button, imageButton
 */

public abstract class ThresholdTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        boolean touched = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();

                final Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                // Raw coordinates are screen-based like getGlobalVisibleRect, and points exactly
                // on the right or bottom edge still count as inside.
                if (x < rect.left || x > rect.right || y > rect.bottom || y < rect.top) {
                    touched = false;
                }

                return onThresholdClick(touched, event);

            }

            default: return true;
        }
    }

    public abstract boolean onThresholdClick(final boolean isTouched, final MotionEvent event);
}
