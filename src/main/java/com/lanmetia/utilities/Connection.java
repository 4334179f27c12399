/*
 * Reports whether any of the Wi-Fi, mobile, Ethernet or Bluetooth networks is connected, using
 * ConnectivityManager's per-type NetworkInfo lookups.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo, ethernetInfo, bluetoothInfo;

    public Boolean checkNow(Context context) {
        Boolean ret = false;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            bluetoothInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
            // The || chain stops at the first connected type. Any exception, including a null
            // NetworkInfo for a type the device lacks, is printed and leaves the result false.
            if (wifiInfo.isConnected() || mobileInfo.isConnected()
                    || ethernetInfo.isConnected() || bluetoothInfo.isConnected()) {
                ret = true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
        }
        return ret;
    }
}
