/*
 * Receives the repeating alarm broadcast and, only when the current user check passes, asks its
 * sender to arrange the survey notification. The sender is handed in at construction and can be
 * cleared when the owner shuts down. After that, alarms are only logged.
 */
package com.norletor.homescreen.vocSurvey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

// This receiver handles broadcast intent fired by AlarmManager.
public class VoCSurveyAlarmReceiver extends BroadcastReceiver {
    public static final int PENDING_INTENT_REQUEST_CODE = 7999;
    private static final String TAG = "VoCSurveyAlarmReceiver";
    /**
     * The AtomicReference lets clearNotificationSender, called when the owner closes, be seen by a
     * broadcast handled later. A null value then means the owner has shut down.
     */
    private final AtomicReference<VoCSurveyNotificationSender> notificationSender = new AtomicReference<>();

    public VoCSurveyAlarmReceiver(VoCSurveyNotificationSender notificationSender) {
        this.notificationSender.set(notificationSender);
    }

    // When receives intent that tells that now is right time to send VoC Survey notification,
    // initiates sending of the notification.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Must equal the action carried by the alarm PendingIntent in VoCSurveyManager. Any other
        // action is ignored.
        if ("com.norletor.tips.SHOW_VOC_SURVEY_NOTIFICATION".equals(intent.getAction())) {
            Timber.tag(TAG).d("Received action to send VoC Survey notification");
            // A skipped alarm is not retried. The next attempt waits for the next repeat of the
            // alarm.
            if (!VoCSurveyUtils.isCurrentUserInForeground()) {
                Timber.tag(TAG).d("Skipping sending VoC Survey notification because user is not in foreground");
                return;
            }
            sendVoCSurveyNotification();
        }
    }

    // Initiates Notification sending.
    private void sendVoCSurveyNotification() {
        VoCSurveyNotificationSender sender = notificationSender.get();
        if (sender != null) {
            sender.prepareAndSendNotification();
        } else {
            Timber.tag(TAG).e("Can't send notification. VoCSurveyNotificationSender is null");
        }
    }

    public void clearNotificationSender() {
        notificationSender.set(null);
    }
}
