/*
 * Schedules a repeating alarm whose broadcast comes back to this receiver, which passes the
 * received intent, carrying ACTION_SYNC, straight to SyncService's job queue. setAlarm cancels any
 * earlier alarm first, and cancelAlarm can match it because getPendingIntent always builds the
 * same intent with request code 0.
 */
package ro.tormerel.android.tvseriescollector.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class UpdaterAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("tv-series-debug", "enqueue job");

		SyncService.enqueueWork(context, intent);
	}

	public static void cancelAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmMgr != null) {
			alarmMgr.cancel(getPendingIntent(context));
		}
	}

	public static void setAlarm(Context context, int seconds) {
		cancelAlarm(context);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This is the repeat interval in milliseconds, e.g. 3600 seconds gives 3,600,000.
		long milisec = seconds * 1000;
		Log.d("tv-series-debug", "Setting alarm");

		Calendar calendar = Calendar.getInstance();
		// The first trigger is the top of the current hour, e.g. 14:37 becomes 14:00, a time
		// already past.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (am != null) {
			// RTC does not wake the device, so a trigger that falls during sleep is delivered once
			// the device wakes.
			am.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), milisec, getPendingIntent(context));
		}
	}

	private static PendingIntent getPendingIntent(Context context) {
		Intent alarmIntent = new Intent(context, UpdaterAlarmReceiver.class);
		alarmIntent.setAction(SyncService.ACTION_SYNC);
		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
