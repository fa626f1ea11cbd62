package ae.belvatro.libraryuaepass.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;

public class Utils {

    /**
     * Whitespace-only strings count as empty: "  " gives true.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * CONNECTING also counts, so this can return true before the network is usable.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network types 0 and 1 are mobile and Wi-Fi
        return cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
                || cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
                || cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING
                || cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED;
    }
}
