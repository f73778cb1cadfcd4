/*
 * Robolectric tests of the network and battery readouts on MainActivity and of
 * NetUtils.getNetworkState. The first test fakes a connection, a link address and an operator,
 * sends connectivity and battery broadcasts, and checks both the text shown and the values Config
 * stores. The second maps network types and subtypes to state numbers.
 */
package com.drararia.cleaner.device

import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.telephony.TelephonyManager
import android.widget.TextView

import com.drararia.cleaner.Screens
import com.drararia.cleaner.Screens.app
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.main.MainActivity
import com.solnelia.cleaner_second.splash_and_config.Config
import com.solnelia.cleaner_second.utils.NetUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class DeviceStatusTest {

    private val cm get() = app.getSystemService(ConnectivityManager::class.java)

    /**
     * Sets both the legacy NetworkInfo, which getNetworkState reads, and the capabilities of the
     * active network, so code using either view sees the same link.
     */
    private fun connect(type: Int, subtype: Int, transport: Int) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Config keeps the battery values private and only offers setters, so the test reads them by
     * reflection under their field names.
     */
    private fun config(field: String) =
        Config::class.java.getDeclaredField(field).apply { isAccessible = true }.get(Config.INSTANCE)

    @Test
    fun showsNetworkAndPowerAndKeepsThemInConfig() {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkCapabilities.TRANSPORT_CELLULAR)
        val address = InetAddress.getLoopbackAddress()
        // The loopback address is IPv4, so getIpAddress picks it as the link's first Inet4Address.
        shadowOf(cm).setLinkProperties(cm.activeNetwork, LinkProperties().apply { addLinkAddress(LinkAddress(address, 8)) })
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Operator")

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // BatteryManager reports temperature in tenths of a degree, so 315 means 31.5, and the
        // test expects Config to hold 31.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        Screens.idle()
        // LTE maps to state 4, which is shown as "4G" after the operator name.
        assertEquals(app.getString(R.string.net_type) + " Operator 4G", text(R.id.net_status))
        // The expected IP text ends with a space.
        assertEquals(app.getString(R.string.net_ip) + " " + address.hostAddress + " ", text(R.id.net_ip))
        assertEquals(app.getString(R.string.power_battery) + "57%", text(R.id.power_battery))
        assertEquals(app.getString(R.string.power_status), text(R.id.power_status))
        assertEquals(listOf(57, 31), listOf(config("batteryPercent"), config("temperature")))

        connect(ConnectivityManager.TYPE_WIFI, 0, NetworkCapabilities.TRANSPORT_WIFI)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Power events in order: plugged in, then two test-only actions that the screen's receiver
        // also listens for, each one flipping the status text and Config's chargeStatus.
        for ((action, status, charging) in listOf(
            Triple(Intent.ACTION_POWER_CONNECTED, R.string.power_status, true),
            Triple("test.uncharge", R.string.power_status1, false),
            Triple("test.charge", R.string.power_status, true))) {
            app.sendBroadcast(Intent(action))
            Screens.idle()
            assertEquals(app.getString(status), text(R.id.power_status))
            assertEquals(charging, config("chargeStatus"))
        }
        // The wifi connection was set before the loop, and the text is expected to show the wifi
        // label with no operator name.
        assertEquals(app.getString(R.string.net_type) + " " + app.getString(R.string.net_type_wifi), text(R.id.net_status))
        // Having no active network must read as state 0 and show the no-network label.
        shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        Screens.idle()
        assertEquals(app.getString(R.string.net_type) + " " + app.getString(R.string.net_type_no), text(R.id.net_status))

        controller.destroy()
        // Destroying the screen must unregister both the battery receiver and the connectivity
        // receiver.
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent("test.charge")))
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(ConnectivityManager.CONNECTIVITY_ACTION)))
    }

    @Test
    fun networkStateByTypeAndSubtype() {
        val cases = listOf(
            Triple(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2),
            Triple(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, 3),
            Triple(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, 5),
            Triple(ConnectivityManager.TYPE_WIFI, 0, 1))
        for ((type, subtype, state) in cases) {
            // Every case passes TRANSPORT_WIFI, so the expected states show that getNetworkState
            // goes by NetworkInfo type and subtype, not by capabilities; NR is not listed and
            // gives 5.
            connect(type, subtype, NetworkCapabilities.TRANSPORT_WIFI)
            assertEquals(state, NetUtils.getNetworkState(app))
        }
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(0, NetUtils.getNetworkState(app))
        // With no active network, the IP address is expected to be empty.
        assertEquals("", NetUtils.getIpAddress(app))
    }
}
