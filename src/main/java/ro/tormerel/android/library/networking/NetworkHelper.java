/*
 * Answers whether the device has a connected active network as a plain yes or no, and never throws
 * for a missing context or system service.
 */
package ro.tormerel.android.library.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    /**
     * True while the active network is connected. A null context, a missing ConnectivityManager
     * or no active network all give false. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // The active network is the default one; a network that is still connecting gives
        // isConnected false, so it counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
