package com.norletor.commonframework.ccb;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class CCBUtils {

    /**
     * Size in density-independent pixels used for CCB.
     */
    private static final int CCB_WIDTH = 60;

    /**
     * A method to account for the density of the physical display, this will return
     * the correct size for the current display.
     *
     * @return the pixel width at which to draw the border.
     */
    public static int getCCBWidthPx() {
        // System resources give the physical display's density, not any per-app configuration.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The result is truncated. For example, 60 dp at density 1.5 gives 90 px, and at density
        // 2.0 gives 120 px.
        return (int) (CCB_WIDTH * metrics.density);
    }
}
