/*
 * Schedules, cancels and shows local notifications, each keyed by an int type.
 * reserveLocalNotification sets a wake-up alarm whose broadcast comes back to onReceive, which
 * posts the notification; the type travels as the Intent's MIME type and as the PendingIntent
 * request code. Each reserved type is stored in preferences so cancelAllLocalNotifications can
 * find it later. Notifications use the type as their id, so a new one of the same type replaces
 * the one shown.
 */
package com.zensavio.vitamin.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zensavio.yume100prince.android.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;

public class LocalNotificationManager extends BroadcastReceiver {
    private static final String TAG = "LocalNotification";
    public static final String CHANNEL_ID = "com.zensavio.vitamin.android.local_notification";
    private static final CharSequence CHANNEL_NAME = "ローカルプッシュ通知";
    /**
     * The types with a reserved alarm, kept in preferences because the alarms outlive the process.
     */
    private static final String RESERVED_TYPES = "reserved_types";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The type is read back from the string set in reserveLocalNotification, e.g. type 3
        // travels as "3"; a non-numeric type would throw here.
        int type = Integer.parseInt(intent.getType());
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");

        sendLocalNotification(context, type, title, body);
    }

    public static void reserveLocalNotification(int type, String title, String body, int after_seconds) {
        Context gameActivity = (Context) AppActivity.getActivity();

        // Zero or negative delays post at once, with no alarm and no entry in the reserved set.
        if (after_seconds <= 0) {
            sendLocalNotification(gameActivity, type, title, body);
            return;
        }

        Intent intent = new Intent(gameActivity, LocalNotificationManager.class);
        // The type string keeps intents of different types distinct, since the MIME type takes
        // part in Intent matching while extras do not.
        intent.setType("" + type);
        intent.putExtra("title", title);
        intent.putExtra("body", body);

        int pIntentFlag = 0;
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            pIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            pIntentFlag = 0;
        }
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same type, so a
        // reservation carries the newest title and body.
        pIntentFlag += PendingIntent.FLAG_CANCEL_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(gameActivity, type, intent, pIntentFlag);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Fire time is now plus after_seconds, e.g. 3600 schedules one hour ahead.
        calendar.add(Calendar.SECOND, after_seconds);

        Log.d(TAG, "calendar set next time: " + calendar.getTime() + " (" + calendar.getTimeInMillis() + ")");
        AlarmManager alarmManager = (AlarmManager)gameActivity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            // From API 23 the alarm may fire during Doze; RTC_WAKEUP wakes the device at the
            // wall-clock time.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        SharedPreferences prefs = gameActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so a copy is changed and written
        // back.
        Set<String> types = new HashSet<>(prefs.getStringSet(RESERVED_TYPES, new HashSet<String>()));
        types.add("" + type);
        prefs.edit().putStringSet(RESERVED_TYPES, types).apply();
        Log.d(TAG, "set alarm after " + after_seconds + "seconds, [" + type + "] " + title + ": " + body);
    }

    public static void cancelLocalNotification(int type) {
        Log.d(TAG, "cancel notification alarm. identifier: " + type);

        Context gameActivity = (Context) AppActivity.getActivity();
        // Rebuilt with the same class, type, request code and flags as reserveLocalNotification so
        // it matches the scheduled PendingIntent: FLAG_ONE_SHOT and FLAG_IMMUTABLE take part in
        // matching.
        Intent intent = new Intent(gameActivity, LocalNotificationManager.class);
        intent.setType("" + type);

        int pIntentFlag = 0;
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            pIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            pIntentFlag = 0;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(gameActivity, type, intent, pIntentFlag);
        AlarmManager alarmManager = (AlarmManager)gameActivity.getSystemService(Context.ALARM_SERVICE);
        // getBroadcast returns the matching PendingIntent or creates one; both it and any alarm
        // using it are cancelled.
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "cancelled notification alarm. identifier: " + type);
    }

    public static void cancelAllLocalNotifications() {
        SharedPreferences prefs = ((Context) AppActivity.getActivity()).getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Each stored type is cancelled, then the whole set is removed; types posted with no delay
        // were never stored.
        for (String type : prefs.getStringSet(RESERVED_TYPES, new HashSet<String>())) {
            cancelLocalNotification(Integer.parseInt(type));
        }
        prefs.edit().remove(RESERVED_TYPES).apply();
    }

    private static void sendLocalNotification(Context context, int type, String title, String body) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Recreating an existing channel keeps its importance, so calling this on every post
            // still leaves one channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, AppActivity.class);
        int pIntentFlag = 0;
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            pIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Every notification shares request code 0, so with FLAG_UPDATE_CURRENT they all open the
        // same activity intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | pIntentFlag);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.s_icon);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Big text style shows the whole body when expanded rather than one truncated line.
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);

        builder.setAutoCancel(true);
        Notification notification = builder.build();

        notificationManager.notify(type, notification);
        Log.d(TAG, "notify[" + type + "] " + title + ": " + body);
    }
}
