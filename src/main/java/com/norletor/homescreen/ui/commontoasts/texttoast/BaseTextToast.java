/*
 * Base for the app's custom toasts, placing them above the bottom edge and mapping between Toast's
 * two duration flags and millisecond values.
 */
package com.norletor.homescreen.ui.commontoasts.texttoast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class BaseTextToast extends Toast {
    private static final int BSQ_PANEL_EXTRA_MARGIN_BOTTOM = 39;
    private final static long SHORT_MILLIS_DURATION = 2000; // 2.0 seconds;
    private final static long LONG_MILLIS_DURATION = 3500;  // 3.5 seconds;

    BaseTextToast(Context context) {
        super(context);
    }

    /**
     * Example: a 20 px dimension at density 2.0 gives 40, and isBSQ adds 39 for 79; density is
     * cast to int first, so 1.5 counts as 1.
     */
    int getToastBottomYOffset(Activity activity, int bottomDimen, boolean isBSQ) {
        int bottomOffset = (int) activity.getResources().getDimension(bottomDimen);
        bottomOffset = bottomOffset * (int) Resources.getSystem().getDisplayMetrics().density;
        if (isBSQ) {
            bottomOffset += BSQ_PANEL_EXTRA_MARGIN_BOTTOM;
        }
        return bottomOffset;
    }

    /**
     * Only two lengths exist: 3500 or more picks LENGTH_LONG, and anything shorter, e.g. 3000,
     * picks LENGTH_SHORT, which getToastDurationInMillis then reports as 2000.
     */
    public void setToastDurationInMillis(int durationInMillis) {
        setDuration(durationInMillis >= LONG_MILLIS_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public long getToastDurationInMillis() {
        return (getDuration() == Toast.LENGTH_LONG ? LONG_MILLIS_DURATION : SHORT_MILLIS_DURATION);
    }
}
