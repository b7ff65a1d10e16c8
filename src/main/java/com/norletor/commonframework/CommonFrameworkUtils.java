/*
 * Two static helpers: one inverts the IQ flag read from SMARTPersistenceSettings, and the other
 * reads the home button's default brightness from hardware configuration, passing
 * Legacy.fallback(0).
 */
package com.norletor.commonframework;

import android.content.Context;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public abstract class CommonFrameworkUtils {
    private CommonFrameworkUtils() {
    }

    public static boolean isNoIqEnabled(Context context) {
        SMARTPersistenceSettings settings = new SMARTPersistenceSettings(context);

        return !settings.isIqEnabled();
    }

    public static int getHomeButtonDefaultBrightness() {
        return Hardware.intValue("leds.home.brightness_default_option", Legacy.fallback(0));
    }
}
