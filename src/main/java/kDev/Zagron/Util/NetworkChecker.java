/*
 * Reports whether the device has network connectivity, choosing the check by API level when
 * constructed. From Lollipop on it looks only at the active network and counts connecting as
 * online; older versions scan every network for one in state CONNECTED. A missing
 * ConnectivityManager yields offline, as does any exception in the newer check.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

class NetworkChecker {

    private Context context;
    /**
     * -1 until detectMode runs; 1 selects isConnectedActive and 0 selects isConnectedLegacy.
     */
    private int connectionMode = -1;

    NetworkChecker(Context mContext) {
        if (this.context == null || connectionMode == -1) {
            this.context = mContext;
            detectMode();
        }
    }

    private void detectMode() {
        connectionMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;
    }

    boolean isOnline() {
        if (connectionMode == 0) return isConnectedLegacy();
        else return isConnectedActive();
    }

    private boolean isConnectedLegacy() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo;

        // No ConnectivityManager counts as offline rather than raising an error.
        if (connectivityManager == null) return false;
        networkInfo = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null) {
            for (NetworkInfo ni : networkInfo) {
                // One connected network of any type is enough to return true.
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isConnectedActive() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) return false;

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // If a network is available, ask if it is connected.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
