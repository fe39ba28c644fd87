/*
 * Turns the daily alarm broadcast that SyncService.startServiceAlarm targets into a queued sync
 * job. Only when the device is online, it enqueues an ACTION_SYNC intent with no tmdb_id, so the
 * service checks every airing show.
 */
package ro.tormerel.android.tvseriescollector.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.networking.NetworkHelper;

public class SyncStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logs.d("tv-series-debug", "SyncStartReceiver called");
		if (NetworkHelper.isOnline(context)) {
			Intent startServiceIntent = new Intent(context, SyncService.class);
			startServiceIntent.setAction(SyncService.ACTION_SYNC);
			SyncService.enqueueWork(context, startServiceIntent);
		}
	}
}
