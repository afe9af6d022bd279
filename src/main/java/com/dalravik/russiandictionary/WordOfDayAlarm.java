package com.dalravik.russiandictionary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalravik.russiandictionary.utility.DBHelper;
import com.dalravik.russiandictionary.utility.DBTableWord;

import java.util.Calendar;

/**
 * The word of the day: createAlarm schedules a daily alarm that reaches this receiver, which
 * shows a word from the dictionary with its meaning in a notification.
 */
public class WordOfDayAlarm extends BroadcastReceiver {
    private static final String CHANNEL = "word_of_day";

    /**
     * Schedules the alarm at the next hour:minute and every day after; it replaces any earlier
     * one.
     */
    public static void createAlarm(Context context, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time already past today, or exactly now, moves to tomorrow. With hour 8 at 09:00, the
        // first alarm is 08:00 the next day.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Request code 0 and the same intent give the same PendingIntent on every call.
        // AlarmManager then replaces the earlier alarm rather than adding a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, WordOfDayAlarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device. Newer Android may deliver
        // repeating alarms late.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // random() draws a new word on each alarm. get(0) throws if hdd has no rows.
        DBTableWord word = new DBHelper(context).selectActivity("SELECT * FROM hdd ORDER BY random() LIMIT 1").get(0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every alarm is harmless, because an existing id keeps its
        // settings.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Word of the day", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, DashboardActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The id is always 1, so a new word replaces the previous notification.
        manager.notify(1, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(word.e)
                .setContentText(word.m + " (" + word.r + ")")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
