/*
 * Builds and posts one notification that opens a survey web address when tapped.
 * postVoCSurveyNotification is the only entry point. It stops when the app's notifications are
 * blocked. Otherwise it gets a builder tied to a channel, which is created first on Android O and
 * later, then fills in the title, text, icon and tap action and posts under a fixed id. The class
 * keeps no state and works from the given context's application context and string resources.
 */
package com.norletor.homescreen.vocSurvey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norletor.homescreen.R;

import timber.log.Timber;

// Posts the VoC Survey notification, creating its channel when needed.
public class NotificationManagerWrapper {
    private static final String TAG = "NotificationManagerWrapper";
    /**
     * Fixed id passed to notify, so a second post replaces the earlier survey notification instead
     * of adding another one.
     */
    private static final int VOC_SURVEY_NOTIFICATION_ID = 7171;
    /**
     * Built from the notification id, so 7171 becomes "7171_CN". The same id is used both when
     * creating the channel and when creating the builder.
     */
    private static final String VOC_SURVEY_CHANNEL_ID = VOC_SURVEY_NOTIFICATION_ID + "_CN";

    private NotificationManagerWrapper() {}

    // Attempts to post VoC Survey notification.
    public static void postVoCSurveyNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
        // Checked before building, so no channel or PendingIntent is created when nothing could be
        // shown.
        if (!notificationManager.areNotificationsEnabled()) {
            Timber.tag(TAG).e("Can't post VoC Survey Notification because notifications are disabled");
            return;
        }
        NotificationCompat.Builder builder = createVocSurveyNotificationBuilder(notificationManager, context);
        Notification notification = createVoCSurveyNotification(builder, context);
        Timber.tag(TAG).d("Posting VoC Survey Notification");
        notificationManager.notify(VOC_SURVEY_NOTIFICATION_ID, notification);
    }

    // Creates the VoC Survey notification builder.
    private static NotificationCompat.Builder createVocSurveyNotificationBuilder(NotificationManagerCompat notificationManager, Context context) {
        String channelId;
        Timber.tag(TAG).d("Creating VoC Survey NotificationBuilder");
        // Android O and later need a registered channel before a notification on it is shown, so
        // the channel is created before the builder refers to it. Older releases ignore the
        // channel id, so an empty one is passed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createVocSurveyNotificationChannel(notificationManager);
            channelId = VOC_SURVEY_CHANNEL_ID;
        } else {
            channelId = "";
        }
        return new NotificationCompat.Builder(context.getApplicationContext(), channelId);
    }

    // Creates mandatory notification channel.
    private static void createVocSurveyNotificationChannel(NotificationManagerCompat notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.tag(TAG).d("Creating VoC Survey NotificationChannel");
            String channelName = "VoC Survey";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelDescription = "Voice of Customer Survey";
            // Runs on every post. Recreating an existing channel id keeps any importance the user
            // has changed, while the name and description are refreshed.
            createNotificationChannel(notificationManager, VOC_SURVEY_CHANNEL_ID, channelName, channelImportance, channelDescription);
        }
    }

    private static void createNotificationChannel(NotificationManagerCompat notificationManager,
                                                  String channelId,
                                                  String channelName,
                                                  int channelImportance,
                                                  String channelDescription) {
        // Repeating the version check keeps NotificationChannel, a class that exists only on O and
        // later, out of reach on older releases even if this helper is called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // Builds and returns VoC Survey notification.
    private static Notification createVoCSurveyNotification(NotificationCompat.Builder builder, Context context) {
        CharSequence contentTitle = context.getString(R.string.iq_tips);
        String contentText = context.getString(R.string.voc_survey_notification_text);
        PendingIntent pendingIntent = createVoCSurveyNotificationPendingIntent(context);
        Timber.tag(TAG).d("Creating VoC Survey Notification");
        return builder
                .setSmallIcon(R.drawable.ic_square_boardy)
                .setCategory(NotificationCompat.CATEGORY_SYSTEM)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    // Returns VoC Survey notification pending intent that views the VoC Survey URL.
    private static PendingIntent createVoCSurveyNotificationPendingIntent(Context context) {
        Uri vocSurveyUri = Uri.parse(context.getString(R.string.voc_survey_url));
        Intent vocSurveyStartIntent = new Intent(Intent.ACTION_VIEW, vocSurveyUri);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across posts and
        // refreshes it with the URL read from resources. FLAG_IMMUTABLE keeps the launched view
        // intent fixed.
        return PendingIntent.getActivity(context, 0, vocSurveyStartIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
