/*
 * Receives Firebase Cloud Messaging pushes, saves refreshed push tokens in shared preferences, and
 * turns incoming messages into system notifications that open MessageActivity. A message with a
 * data payload goes through the map-based sendNotification, which copies known keys into intent
 * extras and a JSON string and posts under ID 1. A message with a notification block goes through
 * the title/body overload and posts under ID 0. Both paths take a wake lock before building the
 * notification and release it after notify, sharing the wakeLock field for that.
 */
package com.jalvozo.alimjang.academy.base.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvozo.alimjang.academy.MessageActivity;
import com.jalvozo.alimjang.academy.R;
import com.jalvozo.alimjang.academy.base.utils.CommonUtils;
import com.jalvozo.alimjang.academy.base.utils.SharedPreferencesControl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Saves each refreshed token under SPC_PUSH_TOKEN, replacing the value stored before.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        CommonUtils.log("-----> push token refreshed");
        SharedPreferencesControl.shared().savePreferences("SPC_PUSH_TOKEN", s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // The two checks are independent rather than else-if, so one message carrying both a data
        // map and a notification block posts two notifications, under IDs 1 and 0.
        if (remoteMessage.getData().size() > 0) {
            CommonUtils.log("======== onMessageReceived Data Received =========================");
            CommonUtils.log("Received remoteMessage.getData() : " + remoteMessage.getData());
            CommonUtils.log("Received remoteMessage.getFrom() : " + remoteMessage.getFrom());
            CommonUtils.log("Received remoteMessage.getMessageType() : " + remoteMessage.getMessageType());
            CommonUtils.log("Received remoteMessage.getNotification() : " + remoteMessage.getNotification());
            CommonUtils.log("======== onMessageReceived Data Received =========================");
            sendNotification(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            CommonUtils.log("Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds the notification for a data payload from six recognized keys (code, academyName,
     * academyNo, contentSeq, data1, data2); other keys in the map are ignored.
     */
    private void sendNotification(final Map data) {

        // A fixed ID means each new data message replaces the previous data notification instead
        // of stacking beside it.
        final int NOTIFICATION_ID = 1;
        // A failure to take the wake lock is only printed, so the notification is still built and
        // posted.
        try {
            acquireWakeLock(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject json = null;
        try {
            // The JSON always holds event=message plus whichever recognized keys are present; for
            // data {code: A, data2: x|hi, other: z} it holds event, code and data2, but not other.
            json = new JSONObject().put("event", "message");
            if (data.containsKey("code")) {
                json.put("code", data.get("code").toString());
            }
            if (data.containsKey("academyName")) {
                json.put("academyName", data.get("academyName").toString());
            }
            if (data.containsKey("academyNo")) {
                json.put("academyNo", data.get("academyNo").toString());
            }
            if (data.containsKey("contentSeq")) {
                json.put("contentSeq", data.get("contentSeq").toString());
            }
            if (data.containsKey("data1")) {
                json.put("data1", data.get("data1").toString());
            }
            if (data.containsKey("data2")) {
                json.put("data2", data.get("data2").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, MessageActivity.class);
        // CLEAR_TOP closes any activities above an existing MessageActivity in its task, so it
        // comes to the front rather than another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The same keys again, this time as individual string extras alongside the JSON copy.
        if (data.containsKey("code")) {
            intent.putExtra("code", data.get("code").toString());
        }
        if (data.containsKey("academyName")) {
            intent.putExtra("academyName", data.get("academyName").toString());
        }
        if (data.containsKey("academyNo")) {
            intent.putExtra("academyNo", data.get("academyNo").toString());
        }
        if (data.containsKey("contentSeq")) {
            intent.putExtra("contentSeq", data.get("contentSeq").toString());
        }
        if (data.containsKey("data1")) {
            intent.putExtra("data1", data.get("data1").toString());
        }
        if (data.containsKey("data2")) {
            intent.putExtra("data2", data.get("data2").toString());
        }
        intent.putExtra("json", json.toString());

        // Each method uses its notification ID as the request code, so the two kinds keep separate
        // PendingIntents. FLAG_UPDATE_CURRENT gives the newest extras to this kind's notification.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication().getApplicationContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // SET CHANNEL ID
        String channelId = getString(R.string.default_notification_channel_id);
        String channelId2 = getString(R.string.default_notification_channel_id2);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // data2 is "prefix|message"; the part after the first '|' is shown as the text, and
        // without a '|' there is none
        String message = "";
        if (data.containsKey("data2")) {
            String[] str = data.get("data2").toString().split("\\|");
            // For example "N|Class cancelled" gives "Class cancelled", and "a|b|c" gives "b",
            // since later parts are dropped.
            if (str.length > 1) message = str[1];
        }

        CommonUtils.log("============= Message : " + message);
        // The title is the raw academyName value cast to String; the text is the parsed message,
        // which is empty when data2 is absent or has no '|'.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle((String) data.get("academyName"))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        CommonUtils.log("============= NotificationCompat.Builder notificationBuilder Message : " + message);

        // Before Oreo these builder settings decide how prominently the notification shows; from
        // Oreo on, the channel's importance set below takes that role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CommonUtils.log("============= if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ");
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CommonUtils.log("============= NotificationManager notificationManager = (NotificationManager) ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CommonUtils.log("============= if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ");
            // Both overloads register the same channel ID but pass a different name and
            // importance, so a change to one call's values affects the channel the other path
            // posts to.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "default",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        CommonUtils.log("============= NotificationManager.notify(1, notificationBuilder.build()) ");
        // The wake lock only spans building and posting; it is released right after notify
        // returns.
        notificationManager.notify(NOTIFICATION_ID, /* ID of notification */ notificationBuilder.build());
        releaseWakeLock();
    }

    /**
     * Builds a plain notification from the notification block's title and body, under ID 0 so it
     * stays apart from data notifications (ID 1) and replaces only the previous one of its own
     * kind.
     */
    private void sendNotification(String inTitle, String inMsg) {

        final int NOTIFICATION_ID = 0;

        try {
            acquireWakeLock(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonUtils.log("============= sendNotification(String title, String messageBody) ");

        // This intent carries no extras.
        Intent intent = new Intent(this, MessageActivity.class);
        // Only CLEAR_TOP here; unlike the data path this intent does not add NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication().getApplicationContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        CommonUtils.log("============= PendingIntent pendingIntent = PendingIntent.getActivity(getApplication().getApplicationContext()," +
        "0,intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT) ");

        // SET CHANNEL ID
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Unlike the data path, this builder sets no category, priority, visibility or
        // DEFAULT_ALL, only the notification sound.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(inTitle)
                        .setContentText(inMsg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CommonUtils.log("============= NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) ");
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CommonUtils.log("============= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)");
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Samtalk Notice",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFICATION_ID, /* ID of notification */ notificationBuilder.build());
        CommonUtils.log("============= notificationManager.notify(0, notificationBuilder.build()) ");
        releaseWakeLock();
    }

    /**
     * Holds the lock between acquireWakeLock and releaseWakeLock within one sendNotification call;
     * each acquire overwrites it.
     */
    PowerManager.WakeLock wakeLock;
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the tag is
        // the context's class name.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getClass().getName());

        if (wakeLock != null) {
            // Acquired with no timeout, so it stays held until releaseWakeLock runs.
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // The null check skips release when no lock is held, and clearing the field stops a
        // repeated call from releasing the same lock twice.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
