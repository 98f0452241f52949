package com.peldevo.www.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetStateUtil {

    /**
     * The ConnectivityManager type of the active connection (1 WIFI, 0 MOBILE, ...), or -1 when
     * there is none or it cannot be read.
     */
    public static int getNetWorkConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
