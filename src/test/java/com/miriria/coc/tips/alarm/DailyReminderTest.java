/*
 * Tests the daily reminder chain. AlarmUtil.setAutoAlarm arms one repeating RTC alarm whose
 * broadcast goes to AlarmReceiver, the receiver starts AlarmService, and the service posts one
 * notification that opens MapHomeActivity and then stops itself. A second test checks that boot
 * re-arms the alarm, that an unrelated action does nothing and that arming twice still leaves a
 * single alarm.
 */
package com.miriria.coc.tips.alarm;

import android.app.*;
import android.content.*;

import com.miriria.coc.tips.R;
import com.miriria.coc.tips.layouts.MapHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm set through the application's AlarmManager, so the tests can
     * read each alarm's type, interval, trigger time and PendingIntent.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void dailyAlarmStartsTheServiceWhichPostsOneReminderAndStops() {
        long before = System.currentTimeMillis(), twoHours = 2 * AlarmManager.INTERVAL_HOUR;
        AlarmUtil.setAutoAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The first trigger must come two hours after setAutoAlarm ran; since the exact call time
        // is unknown, it is bracketed between before + 2 h and the current time + 2 h.
        assertTrue(alarm.getTriggerAtMs() >= before + twoHours && alarm.getTriggerAtMs() <= System.currentTimeMillis() + twoHours);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Calls the receiver directly with the alarm's saved intent instead of waiting for the
        // alarm to fire.
        new AlarmReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        for (int day = 1; day <= 2; day++) // the next day's reminder replaces the first
            assertTrue(shadowOf(Robolectric.buildService(AlarmService.class, started).create().startCommand(0, day).get()).isStoppedBySelf());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two runs still leave one notification because AlarmService posts under a fixed id.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MapHomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootReArmsTheOneAlarmAndOtherActionsDoNothing() {
        new AlarmReceiver().onReceive(app, new Intent("some.other.ACTION"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // to the manifest's receiver
        // Runs the queued broadcast on the main looper so the receiver has armed the alarm before
        // the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
        AlarmUtil.setAutoAlarm(app); // arming again replaces it
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Neither the unrelated action nor boot started AlarmService; only the alarm firing does
        // that.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
