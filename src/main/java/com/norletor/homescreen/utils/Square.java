package com.norletor.homescreen.utils;

import android.graphics.RectF;

/**
 * Class, representing square.
 *
 */

public final class Square extends RectF {

    private static final int DEFAULT_THRESHOLD_PX = 50;

    /**
     * Update size.
     *
     * @param x         of x
     * @param y         of y
     * @param threshold of threshold
     */
    public void updateSize(final float x, final float y, final int threshold) {
        // The square is centred on (x, y) with a half-side of threshold. For (100, 40) with the
        // default 50: left 50, top -10, right 150, bottom 90. Negative coordinates are not
        // clamped.
        top = y - threshold;
        bottom = y + threshold;
        left = x - threshold;
        right = x + threshold;
    }

    /**
     * Update size.
     *
     * @param x of x
     * @param y of y
     */
    public void updateSize(final float x, final float y) {
        updateSize(x, y, DEFAULT_THRESHOLD_PX);
    }
}
