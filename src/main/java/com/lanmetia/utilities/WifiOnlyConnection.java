/*
 * Returns true when the active network is Wi-Fi or the stored "wifionly" setting is "off", its
 * default.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiOnlyConnection {

    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo;

    public Boolean checkNow(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiInfo = connectivityManager.getActiveNetworkInfo();
            GetThis gt = new GetThis(context);
            // getType runs first, so with no active network the null result throws, the catch logs
            // it, and false is returned even when wifionly is off.
            if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI || "off".equals(gt.getThisString("wifionly","off"))) {
                return true;
            }
        } catch (Exception ex) {
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
        }
        return false;
    }

}
