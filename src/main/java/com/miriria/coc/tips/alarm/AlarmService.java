package com.miriria.coc.tips.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.layouts.MapHomeActivity;

/**
 * Started once a day by AlarmReceiver: posts one reminder notification that opens MapHomeActivity,
 * then stops itself.
 */
public class AlarmService extends Service {

	private static final String CHANNEL_ID = "daily_reminder";
	private static final int NOTIFICATION_ID = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			showNotification();
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
			Keys.reportCrash(e);
		}
		stopSelf(startId);
		// The next alarm starts the service again; nothing is redelivered.
		return START_NOT_STICKY;
	}

	private void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating an existing channel again is a no-op, so this is safe on every run.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}
		Intent openIntent = new Intent(this, MapHomeActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, piFlags);

		String text = "New maps and mods are waiting for you";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// Posting with a fixed id replaces yesterday's reminder instead of stacking a new one.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
