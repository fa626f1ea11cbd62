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

        // Network types 0 and 1 are mobile and Wi-Fi; a device without one of them has no info for it
        NetworkInfo mobile = cm.getNetworkInfo(0), wifi = cm.getNetworkInfo(1);
        return mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED
                || mobile.getState() == NetworkInfo.State.CONNECTING)
                || wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTING
                || wifi.getState() == NetworkInfo.State.CONNECTED);
    }
}
