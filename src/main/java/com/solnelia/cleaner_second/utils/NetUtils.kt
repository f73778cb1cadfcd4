/*
 * Reads the device's connection through ConnectivityManager and TelephonyManager: a numeric
 * network state from the active network's type and subtype, the carrier name, and the active
 * link's IPv4 address. Each call queries the system services again, and nothing is cached.
 */
package com.solnelia.cleaner_second.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

import java.net.Inet4Address

object NetUtils {

    /** 0: none, 1: wifi, 2: 2G, 3: 3G, 4: 4G, 5: other mobile (and any other network). */
    fun getNetworkState(context: Context): Int {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        // Wifi is decided by type alone; any other connected type, mobile or not, is classed by
        // its subtype.
        if (info.type == ConnectivityManager.TYPE_WIFI) return 1
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> 2
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> 3
            // Subtypes that are not listed, such as NR, fall to 5: a mobile link with
            // NETWORK_TYPE_NR gives 5, and one with HSPAP gives 3.
            TelephonyManager.NETWORK_TYPE_LTE -> 4
            else -> 5
        }
    }

    fun getOperatorName(context: Context): String {
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
    }

    /** The active network's IPv4 address as text; "" without one (or before Android 6). */
    fun getIpAddress(context: Context): String {
        if (Build.VERSION.SDK_INT < 23) return ""
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Takes the first IPv4 address among the link's addresses and skips IPv6 ones; missing
        // link properties or no IPv4 address give "".
        return cm.getLinkProperties(cm.activeNetwork)?.linkAddresses
            ?.map { it.address }?.firstOrNull { it is Inet4Address }?.hostAddress ?: ""
    }
}
