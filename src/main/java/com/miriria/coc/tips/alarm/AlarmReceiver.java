/*
 * Handles both the repeating alarm and device boot. An intent with no action, as AlarmUtil
 * schedules it, starts AlarmService, and a boot broadcast re-arms the alarm, since scheduled
 * alarms do not survive a reboot.
 */
package com.miriria.coc.tips.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "BANANEALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Exceptions are swallowed, so a failed start or re-arm goes unnoticed.
		try {
            String action = intent.getAction();
            if (action == null) {
                Intent startServiceIntent = new Intent(context, AlarmService.class);
                context.startService(startServiceIntent);
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                AlarmUtil.setAutoAlarm(context);
            }
		} catch (Exception e) {
		}
	}// onReceive

}
