package com.norletor.homescreen.vocSurvey;

// Interface for sending VoC Survey notification.
public interface VoCSurveyNotificationSender {
    /**
     * Called by VoCSurveyAlarmReceiver each time the survey alarm fires while the user is in the
     * foreground.
     */
    void prepareAndSendNotification();
}
