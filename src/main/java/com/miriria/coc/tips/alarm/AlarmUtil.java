/*
 * Schedules a wall-clock repeating alarm whose PendingIntent broadcasts to AlarmReceiver with no
 * action, which that receiver treats as the signal to start AlarmService.
 */
package com.miriria.coc.tips.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmUtil {

    public static void setAutoAlarm(Context context) {
		try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Request code 0 with the same intent gives the same PendingIntent on each call, so
            // rescheduling replaces the earlier alarm rather than adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            Calendar calendar = Calendar.getInstance();
            // The first firing is two hours after the call, then once a day; RTC does not wake a
            // sleeping device.
            calendar.add(Calendar.HOUR, 2);

            alarmManager.setRepeating(AlarmManager.RTC,
                calendar.getTimeInMillis(),
                getInterval(), pendingIntent);
		} catch (Exception e) {
		}
	}

	private static int getInterval() {
        return (int) AlarmManager.INTERVAL_DAY;
	}
}
