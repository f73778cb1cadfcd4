/*
 * Rebuilds two TextViews from the current network state each time a broadcast arrives. The first
 * shows the connection type and the second shows the IP address. NetUtils supplies a numeric
 * state, which is mapped to a label first. On API 23 and above, the active network's transports
 * then choose which form of the type line is written, and only cellular lines carry the operator
 * name. Nothing is kept between calls, so every broadcast recomputes both texts.
 */
package com.drararia.cleaner.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.widget.TextView

import com.expert.cleaning.R
import com.solnelia.cleaner_second.utils.NetUtils

class NetBroadCastReceiver(private val netStatus: TextView, private val netIp: TextView) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val netWorkState = NetUtils.getNetworkState(context)
        val operatorName = NetUtils.getOperatorName(context)
        // 0: none, 1: wifi, 2: 2G, 3: 3G, 4: 4G, 5: other mobile
        val result = when (netWorkState) {
            0 -> context.getString(R.string.net_type_no)
            1 -> context.getString(R.string.net_type_wifi)
            2 -> context.getString(R.string.net_type_mobile_2g)
            3 -> context.getString(R.string.net_type_mobile_3g)
            4 -> context.getString(R.string.net_type_mobile_4g)
            5 -> context.getString(R.string.net_type_mobile)
            else -> ""
        }

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below API 23 netStatus keeps its previous text and only netIp is refreshed. With no
        // active network there are no capabilities, and the line shows the result worked out above.
        if (Build.VERSION.SDK_INT >= 23) {
            cm.getNetworkCapabilities(cm.activeNetwork)?.let {
                // Wi-Fi is checked before cellular, so a network reporting both transports gets
                // the Wi-Fi form without the operator name.
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    netStatus.text = context.getString(R.string.net_type) + " " +result
                } else if (it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    // For example, state 4 on a cellular network gives the net_type label, the
                    // operator name and the 4G label, separated by spaces.
                    netStatus.text = context.getString(R.string.net_type) + " " + operatorName + " " + result
                } else {
                    // A network with neither transport shows the "no network" label, even when
                    // result names a type.
                    netStatus.text = context.getString(R.string.net_type) + " " + context.getString(R.string.net_type_no)

                }
            } ?: run {
                netStatus.text = context.getString(R.string.net_type) + " " + result
            }
        }
        // This runs on every API level and after the type line, so the IP text refreshes even
        // where netStatus is left alone.
        netIp.text = context.getString(R.string.net_ip) + " " + NetUtils.getIpAddress(context) + " "
    }
}
