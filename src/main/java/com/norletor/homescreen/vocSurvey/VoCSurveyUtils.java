/*
 * Holds two static checks used by the survey flow. Whether usage data sharing is enabled decides
 * if the survey is set up at all. Whether the current user equals SMARTUserHandle's user handle
 * decides if each alarm proceeds.
 */
package com.norletor.homescreen.vocSurvey;

import android.content.Context;
import android.content.SMARTActivityManagerUtils;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.provider.AdvancedSettings;

import timber.log.Timber;

public class VoCSurveyUtils {

    // Checks if sharing of usage data is enabled.
    public static boolean isUsageTrackingEnabled(Context context) {
        Timber.d("Checking if Usage Tracking is enabled");
        return AdvancedSettings.isShareDataUsageEnabled(context, false);
    }

    public static boolean isCurrentUserInForeground() {
        return (SMARTActivityManagerUtils.getCurrentUser() == SMARTUserHandle.getUserHandle());
    }
}
