/*
 * Checks how LocalNotificationManager posts and schedules notifications. A zero delay posts at
 * once. A delay in seconds sets an RTC_WAKEUP alarm, and the same class acts as the receiver that
 * posts when the alarm's intent arrives. Alarms and posted notifications are read from the
 * AlarmManager and NotificationManager shadows.
 */
package com.zensavio.vitamin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.cocos2dx.cpp.LaunchedApp;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

public class LocalNotificationManagerTest extends LaunchedApp {

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The type passed to reserveLocalNotification serves as the notification id; title and body
     * are checked in the notification's extras.
     */
    private void assertPosted(int type, String title, String body) {
        Notification notification = notifications().getNotification(type);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noDelayPostsAtOnce() {
        LocalNotificationManager.reserveLocalNotification(3, "Stamina", "Full again", 0);
        assertPosted(3, "Stamina", "Full again");
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void delayedAlarmFiresAtItsTimeAndPostsThroughTheReceiver() {
        long now = System.currentTimeMillis();
        // 3600 seconds become 3,600,000 ms after now. The 2000 ms tolerance covers the time
        // between reading the clock and scheduling.
        LocalNotificationManager.reserveLocalNotification(1, "Event", "Starts soon", 3600);
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 3600_000, alarm.triggerAtTime, 2000);

        // The system delivers the alarm's intent to the manifest's receiver.
        new LocalNotificationManager().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        assertPosted(1, "Event", "Starts soon");

        // Cancelling by type removes the alarm and also cancels its PendingIntent.
        LocalNotificationManager.cancelLocalNotification(1);
        assertTrue(alarms().isEmpty());
        assertTrue(shadowOf(alarm.operation).isCanceled());
    }

    @Test
    public void cancelAllCancelsEveryReservedAlarm() {
        LocalNotificationManager.reserveLocalNotification(1, "a", "b", 3600);
        LocalNotificationManager.reserveLocalNotification(2, "c", "d", 7200);
        assertEquals(2, alarms().size());
        LocalNotificationManager.cancelAllLocalNotifications();
        assertTrue(alarms().isEmpty());

        // After cancelling everything, a new reservation schedules one alarm and posts nothing
        // yet.
        LocalNotificationManager.reserveLocalNotification(2, "e", "f", 60);
        assertEquals(1, alarms().size());
        assertNull(notifications().getNotification(2));
    }
}
