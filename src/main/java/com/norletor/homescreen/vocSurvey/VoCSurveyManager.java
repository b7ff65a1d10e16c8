/*
 * Schedules a repeating alarm that leads, through VoCSurveyAlarmReceiver, to the survey
 * notification. It keeps the next due time and the repeat interval in two device-wide global
 * settings. The constructor does all setup. If usage tracking is off, it resets both settings and
 * stops. Otherwise it cancels any old alarm, registers the receiver, seeds the settings on first
 * run and schedules the alarm. When the alarm fires, prepareAndSendNotification subscribes a
 * one-shot listener to user activity. That listener's callback unsubscribes, posts the
 * notification, moves the due time one interval ahead and reschedules. close undoes the alarm, the
 * handler work, the receiver and the subscription.
 */
package com.norletor.homescreen.vocSurvey;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.commonframework.SMARTUpdateService.AlarmListener;

import java.io.Closeable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

// This class does the following:
// - Sets alarm for VoC Survey Notification.
// - Sends VoC Survey Notification.
// - Sets new time for VoC Survey notification sending.
// - Sets new alarm for VoC Survey notification.
public class VoCSurveyManager implements Closeable, VoCSurveyNotificationSender {
    private static final String TAG = "VoCSurveyManager";
    private static final String ALARM_INTENT_ACTION = "com.norletor.tips.SHOW_VOC_SURVEY_NOTIFICATION";
    private static final String VOC_SURVEY_NOTIFICATION_TIME_GLOBAL_OPTION_NAME = "voc_survey_notification_time";
    private static final String VOC_SURVEY_NOTIFICATION_INTERVAL_GLOBAL_OPTION_NAME = "voc_survey_notification_interval";
    public static final long MINUTE = 60 * 1000;
    /**
     * MINUTE is a long, so 90 * 24 * 60 * 60000 is computed without int overflow, giving
     * 7,776,000,000 ms.
     */
    public static final long STANDARD_VOC_SURVEY_NOTIFICATION_INTERVAL = 90 * 24 * 60 * MINUTE; // 90 days in millis
    /**
     * -1 marks an unset option. Both defaults are also what the getters return when the setting is
     * absent.
     */
    public static final long DEFAULT_VOC_SURVEY_NOTIFICATION_TIME = -1L;
    public static final long DEFAULT_VOC_SURVEY_NOTIFICATION_INTERVAL = -1L;

    private final Context applicationContext;
    private final Looper mainLooper;
    /**
     * Built once with a fixed request code and action. AlarmManager matches PendingIntents by
     * these, so cancel also removes an alarm set by an earlier instance.
     */
    private final PendingIntent vocSurveyAlarmPendingIntent;
    private VoCSurveyAlarmReceiver voCSurveyAlarmReceiver = null;
    private SMARTUpdateService updateService = null;
    private AlarmListener usageTrackingListener = null;
    /**
     * True from subscribe to unsubscribe. It stops a second alarm from stacking another listener
     * while one is still waiting.
     */
    private final AtomicBoolean isUsageTrackingListenerSubscribed = new AtomicBoolean(false);
    /**
     * Created lazily on the first send and then kept, so close can purge its pending callbacks.
     */
    private Handler mainHandler;

    public VoCSurveyManager(Context context, Looper mainLooper) {
        this.applicationContext = context.getApplicationContext();
        this.mainLooper = mainLooper;
        this.vocSurveyAlarmPendingIntent = createVoCSurveyPendingIntent(this.applicationContext);
        setupVoCSurveyInfrastructure();
    }

    private void setupVoCSurveyInfrastructure() {
        if (!VoCSurveyUtils.isUsageTrackingEnabled(applicationContext)) {
            Timber.tag(TAG).d("Can't setup VoC Survey infrastructure because usage tracking is disabled");
            // Clearing both options means that once tracking is enabled again, a fresh schedule is
            // seeded instead of an old one being reused.
            resetVoCSurveyNotificationGlobalOptions();
            return;
        }
        Timber.tag(TAG).d("Setting up VoC Survey infrastructure");
        // Cancelling first stops an alarm left by an earlier instance from firing into this one or
        // duplicating the new schedule.
        cancelPreviousAlarm();
        registerVoCSurveyAlarmReceiver();
        // Seeding only when an option is missing keeps an existing due time across restarts, so
        // construction alone does not push the survey further away.
        if (!areNotificationTimeGlobalOptionsSet()) {
            setNotificationTimeGlobalOptions();
        }
        scheduleVoCSurveyAlarm();
    }

    private void registerVoCSurveyAlarmReceiver() {

        Timber.tag(TAG).d("Registering VoCSurveyAlarmReceiver");
        IntentFilter vocSurveyAlarmFilter = new IntentFilter(VoCSurveyManager.ALARM_INTENT_ACTION);
        // The receiver calls back into this manager through the VoCSurveyNotificationSender
        // interface.
        voCSurveyAlarmReceiver = new VoCSurveyAlarmReceiver(this);
        applicationContext.registerReceiver(voCSurveyAlarmReceiver, vocSurveyAlarmFilter);
    }

    private void unregisterVoCSurveyAlarmReceiver() {
        Timber.tag(TAG).d("Unregistering VoCSurveyAlarmReceiver");
        if (voCSurveyAlarmReceiver != null) {
            // Cleared before unregistering, so a broadcast already being delivered finds no sender
            // and only logs.
            voCSurveyAlarmReceiver.clearNotificationSender();
            applicationContext.unregisterReceiver(voCSurveyAlarmReceiver);
            voCSurveyAlarmReceiver = null;
        }
    }

    private void cancelPreviousAlarm() {
        Timber.tag(TAG).d("Canceling previous VoC Survey Alarm");
        AlarmManager alarmManager = getAlarmManager();
        alarmManager.cancel(vocSurveyAlarmPendingIntent);
    }

    private void scheduleVoCSurveyAlarm() {
        Timber.tag(TAG).d("Scheduling alarm");
        long vocNotificationTime = getVoCSurveyNotificationTimeGlobalOption(applicationContext);
        long currentTime = System.currentTimeMillis();
        Timber.tag(TAG).d("Saved VoC Survey notification time: %s", new Date(vocNotificationTime));
        // A past or unset due time, including -1, is not skipped. Instead the alarm is set one
        // minute ahead, so with a due time of yesterday and now T the alarm is set for T + 60,000
        // ms.
        if (vocNotificationTime > currentTime) {
            Timber.tag(TAG).d("VoC Survey notification time is set and has not come yet");
            setAlarmForVocNotification(vocNotificationTime);
        } else {
            Timber.tag(TAG).d("VoC Survey notification time is set but is in the past. Setting alarm in a minute from now");
            long oneMinuteFromNow = currentTime + MINUTE;
            setAlarmForVocNotification(oneMinuteFromNow);
        }
    }

    private void setAlarmForVocNotification(long nextNotificationTimeMillis) {
        Date nextNotificationTime = new Date(nextNotificationTimeMillis);
        Timber.tag(TAG).d("Setting alarm for VoC Survey notification at: %s", nextNotificationTime);
        // RTC alarms with inexact repeating may be batched and do not wake a sleeping device. The
        // repeat interval comes from the stored option, which is 90 days once seeded.
        getAlarmManager().setInexactRepeating(AlarmManager.RTC,
                nextNotificationTimeMillis,
                getVoCSurveyNotificationIntervalGlobalOption(applicationContext),
                vocSurveyAlarmPendingIntent);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent createVoCSurveyPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context,
                VoCSurveyAlarmReceiver.PENDING_INTENT_REQUEST_CODE,
                new Intent(VoCSurveyManager.ALARM_INTENT_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void close() {
        // The alarm is cancelled first, so no new broadcast arrives while the rest is torn down.
        cancelPreviousAlarm();
        if (mainHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
        unregisterVoCSurveyAlarmReceiver();
        closeUsageTrackingListener();
    }

    private void closeUsageTrackingListener() {
        Timber.tag(TAG).d("Closing UsageTrackingListener");
        unsubscribeUsageTrackingListener();
        updateService = null;
        usageTrackingListener = null;
    }

    private boolean areNotificationTimeGlobalOptionsSet() {
        long notificationInterval = getVoCSurveyNotificationIntervalGlobalOption(applicationContext);
        long notificationTime = getVoCSurveyNotificationTimeGlobalOption(applicationContext);
        // Both options must be set. If only one is, setNotificationTimeGlobalOptions rewrites
        // both.
        return notificationTime != DEFAULT_VOC_SURVEY_NOTIFICATION_TIME && notificationInterval != DEFAULT_VOC_SURVEY_NOTIFICATION_INTERVAL;
    }

    private void setNotificationTimeGlobalOptions() {
        Timber.tag(TAG).d("Setting VoC Survey notification time global options");
        long notificationInterval = STANDARD_VOC_SURVEY_NOTIFICATION_INTERVAL;
        setVoCSurveyNotificationIntervalGlobalOption(applicationContext, notificationInterval);
        long currentTimeMillis = System.currentTimeMillis();
        // The first survey is due one standard interval after seeding, so seeding at T gives T +
        // 7,776,000,000 ms.
        long notificationTime = currentTimeMillis + STANDARD_VOC_SURVEY_NOTIFICATION_INTERVAL;
        setVoCSurveyNotificationTimeGlobalOption(applicationContext, notificationTime);
    }

    public static void setVoCSurveyNotificationTimeGlobalOption(Context context, long time) {
        Timber.tag(TAG).d("Setting VoC Survey notification time global option to: %s", new Date(time));
        // Global settings are device-wide, so the value outlives this process and is the same for
        // every user.
        Settings.Global.putLong(context.getContentResolver(), VOC_SURVEY_NOTIFICATION_TIME_GLOBAL_OPTION_NAME, time);
    }

    public static long getVoCSurveyNotificationTimeGlobalOption(Context context) {
        Timber.tag(TAG).d("Getting VoC Survey notification interval global option");
        return Settings.Global.getLong(context.getContentResolver(),
                VOC_SURVEY_NOTIFICATION_TIME_GLOBAL_OPTION_NAME,
                DEFAULT_VOC_SURVEY_NOTIFICATION_TIME);
    }

    public static void setVoCSurveyNotificationIntervalGlobalOption(Context context, long interval) {
        // Uses integer division, so the standard interval logs 90 days while the default -1 logs 0
        // days.
        Timber.tag(TAG).d("Setting VoC Survey notification interval to: " + interval / (MINUTE * 60 * 24) + " days");
        Settings.Global.putLong(context.getContentResolver(), VOC_SURVEY_NOTIFICATION_INTERVAL_GLOBAL_OPTION_NAME, interval);
    }

    public static long getVoCSurveyNotificationIntervalGlobalOption(Context context) {
        Timber.tag(TAG).d("Getting VoC Survey notification interval global option");
        long interval = Settings.Global.getLong(context.getContentResolver(),
                VOC_SURVEY_NOTIFICATION_INTERVAL_GLOBAL_OPTION_NAME,
                DEFAULT_VOC_SURVEY_NOTIFICATION_INTERVAL);
        Timber.tag(TAG).d("VoC Survey notification interval: %d millis, %d days", interval, interval / (MINUTE * 60 * 24));
        return interval;
    }

    private void resetVoCSurveyNotificationGlobalOptions() {
        Timber.tag(TAG).d("Reset VoC Survey Notification global options to defaults");
        setVoCSurveyNotificationTimeGlobalOption(applicationContext, DEFAULT_VOC_SURVEY_NOTIFICATION_TIME);
        setVoCSurveyNotificationIntervalGlobalOption(applicationContext, DEFAULT_VOC_SURVEY_NOTIFICATION_INTERVAL);
    }

    // Routines related to VoCSurveyNotificationSender interface

    @Override
    public void prepareAndSendNotification() {
        // An alarm that fires while a listener is still waiting is dropped, so at most one
        // notification is pending.
        if (isUsageTrackingListenerSubscribed.get()) {
            Timber.tag(TAG).d("UsageTrackingListener is already subscribed and is waiting to send the notification");
            return;
        }
        // A fresh listener and service are created for each wait. The previous ones were released
        // in closeUsageTrackingListener.
        usageTrackingListener = createUsageTrackingListener();
        updateService = SMARTUpdateService.create(applicationContext);
        subscribeUsageTrackingListener();
    }

    private AlarmListener createUsageTrackingListener() {
        if (mainHandler == null) {
            mainHandler = new Handler(mainLooper);
        }
        // The callback's order matters. Unsubscribing first clears the subscribed flag so the next
        // alarm can subscribe again. Advancing the due time before rescheduling means that, with a
        // positive interval, scheduleVoCSurveyAlarm sees a future time and does not fall back to
        // one minute.
        return new AlarmListener(mainHandler) {
            @Override
            public void onAlarm() {
                Timber.tag(TAG).d("UsageTrackingListener: sending notification");
                closeUsageTrackingListener();
                VoCSurveyManager.this.sendVoCSurveyNotification();
                setNewVocSurveyNotificationTime();
                rescheduleVoCSurveyAlarm();
            }
        };
    }

    private void subscribeUsageTrackingListener() {
        if (updateService == null) {
            Timber.tag(TAG).e("SMARTUpdateService is null. Can't subscribe UsageTrackingListener");
            return;
        }
        if (usageTrackingListener == null) {
            Timber.tag(TAG).e("UsageTrackingListener is null. Can't subscribe");
            return;
        }
        if (isUsageTrackingListenerSubscribed.get()) {
            Timber.tag(TAG).d("UsageTrackingListener is already subscribed. Skipping");
            return;
        }
        Timber.tag(TAG).d("Subscribing UsageTrackingListener to send VoC Survey notification");
        updateService.subscribeUserActivity(1, usageTrackingListener);
        // The flag is set only after the subscribe call. The earlier checks ensure a missing
        // service or listener never leaves it set.
        isUsageTrackingListenerSubscribed.set(true);
    }

    private void unsubscribeUsageTrackingListener() {
        if (updateService == null) {
            Timber.tag(TAG).e("SMARTUpdateService is null. Skipp unsubscribing UsageTrackingListener");
            return;
        }
        if (usageTrackingListener == null) {
            Timber.tag(TAG).e("UsageTrackingListener is null. Skipp unsubscribing");
            return;
        }
        Timber.tag(TAG).d("Unsubscribing UsageTrackingListener");
        updateService.unsubscribeUserActivity(usageTrackingListener);
        // The flag is cleared only after a real unsubscribe. With no service or listener it is
        // left unchanged.
        isUsageTrackingListenerSubscribed.set(false);
    }

    private void sendVoCSurveyNotification() {
        Timber.tag(TAG).d("Trying to send VoC Survey Notification");
        // Posting does nothing when the app's notifications are blocked, yet the caller still
        // advances the due time afterward.
        NotificationManagerWrapper.postVoCSurveyNotification(applicationContext);
    }

    private void setNewVocSurveyNotificationTime() {
        long currentTime = System.currentTimeMillis();
        long notificationInterval = getVoCSurveyNotificationIntervalGlobalOption(applicationContext);
        // For example, sending at T with the standard interval gives T + 7,776,000,000 ms.
        long nextNotificationTime = currentTime + notificationInterval;
        Timber.tag(TAG).d("Updating VoC Survey Notification time");
        setVoCSurveyNotificationTimeGlobalOption(applicationContext, nextNotificationTime);
    }

    private void rescheduleVoCSurveyAlarm() {
        Timber.tag(TAG).d("Rescheduling VoC Survey alarm");
        // Cancelling and then scheduling restarts the repeating alarm from the new due time.
        cancelPreviousAlarm();
        scheduleVoCSurveyAlarm();
    }
}
