/*
 * Reacts to any broadcast it receives, without checking its action, by re-arming SyncService's
 * daily repeating sync alarm.
 */
package ro.tormerel.android.tvseriescollector.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SyncService.startServiceAlarm(context);
    }
}
