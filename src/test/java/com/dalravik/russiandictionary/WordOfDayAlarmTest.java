package com.dalravik.russiandictionary;

import static com.dalravik.russiandictionary.DashboardActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalravik.russiandictionary.utility.DBHelper;
import com.dalravik.russiandictionary.utility.DBTableWord;
import com.dalravik.russiandictionary.utility.TLStorage;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WordOfDayAlarmTest {
    Context context = RuntimeEnvironment.getApplication();
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    ShadowAlarmManager.ScheduledAlarm boot() {
        // Each boot must leave exactly one alarm scheduled, so the second boot replaces the first.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    static void assertDailyAt(int hour, ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, time.get(Calendar.MINUTE));
        // The interval must be exactly one day, not just some repeat.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void bootSchedulesTheDailyAlarmAtEightOrAtTheStoredHour() {
        // With wod_notification unset the hour is 8. A stored "21" moves the alarm to 21:00.
        assertDailyAt(8, boot());
        new TLStorage(context).setValueString("wod_notification", "21");
        assertDailyAt(21, boot());
    }

    @Test
    public void theAlarmPostsAWordOfTheDictionary() throws Exception {
        // Sending the alarm's own PendingIntent stands in for the alarm firing.
        boot().operation.send();
        idle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        int found = 0;
        for (DBTableWord word : new DBHelper(context).selectActivity("SELECT * FROM hdd")) {
            if (word.e.equals(title) && text.equals(word.m + " (" + word.r + ")")) found++;
        }
        // Exactly one dictionary word must match both the title and the "meaning (romanisation)"
        // text.
        assertEquals(1, found);
        // Tapping the notification must open the dashboard.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
