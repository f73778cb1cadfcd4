/*
 * Wires the main screen. Two receivers keep the network and battery views current. The QQ entry
 * scans and opens the detail screen, the WeChat entry scans and lists categories as checkboxes,
 * and the app manager entry opens its screen. Both receivers are registered in onCreate and
 * unregistered in onDestroy, and each resume replaces the settings fragment with a new one. The
 * WeChat list and the clean button share the BaseFile objects: each checkbox writes its category's
 * check flag, and the button cleans the categories whose flag is set.
 */
package com.solnelia.cleaner_second.main

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

import com.drararia.cleaner.app.manager.AppManagerActivity
import com.drararia.cleaner.common.data.Garbage
import com.drararia.cleaner.device.NetBroadCastReceiver
import com.drararia.cleaner.device.PowerBroadCastReceiver
import com.drararia.cleaner.qq.QqGarbageDetailActivity
import com.drararia.cleaner.setting.ToolsSettingFragment
import com.solnelia.cleaner_second.BaseActivity
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.manager.ManagerUtil

/** The start of every screen: device status, QQ and WeChat cleaning, the app manager, settings. */
class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate and read in onDestroy to unregister.
     */
    private lateinit var netReceiver: NetBroadCastReceiver
    private lateinit var powerReceiver: PowerBroadCastReceiver

    override fun getLayout(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        netReceiver = NetBroadCastReceiver(findViewById(R.id.net_status), findViewById(R.id.net_ip))
        // CONNECTIVITY_ACTION is sticky, so the receiver gets the current network state as soon as
        // it registers.
        registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        powerReceiver = PowerBroadCastReceiver(findViewById(R.id.power_battery), findViewById(R.id.power_status))
        // ACTION_BATTERY_CHANGED is sticky too, so the battery views are filled at registration.
        val power = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, "test.charge", "test.uncharge")
            .forEach { power.addAction(it) }
        // The test actions come from outside the app (adb), so this receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(powerReceiver, power, RECEIVER_EXPORTED)
        } else {
            // Before Android 13 there is no exported flag; a receiver registered this way takes
            // broadcasts from outside the app.
            registerReceiver(powerReceiver, power)
        }

        val garbage = Garbage.instance
        findViewById<View>(R.id.qq).setOnClickListener {
            // The scan runs on the main thread before the detail screen opens, so its tabs read
            // categories that are already filled.
            garbage.qqGarbage.scan(this)
            QqGarbageDetailActivity.start(this, 0)
        }
        // A WeChat scan lists its categories with ticks; the clean button cleans the ticked ones.
        val list = findViewById<LinearLayout>(R.id.wechat_list)
        val cleanButton = findViewById<View>(R.id.wechat_clean)
        findViewById<View>(R.id.wechat).setOnClickListener {
            garbage.wechatGarbage.scan(this)
            // Clears the previous scan's boxes so that a second tap does not list the categories
            // twice.
            list.removeAllViews()
            garbage.wechatGarbage.dirGarbage.forEach { dir ->
                val box = CheckBox(this)
                // The category's name resource followed by the formatted total bytes of its files.
                box.text = getString(dir.name) + " " + ManagerUtil.formatSizeStr2(dir.size)
                box.isChecked = dir.check
                // A tick writes straight into the shared BaseFile, which the clean button filters
                // on later.
                box.setOnCheckedChangeListener { _, checked -> dir.check = checked }
                list.addView(box)
            }
            cleanButton.visibility = View.VISIBLE
        }
        cleanButton.setOnClickListener {
            val wechat = garbage.wechatGarbage
            // Only ticked categories are cleaned. clean empties their file lists and adds the
            // freed bytes to today's total.
            wechat.clean(this, wechat.dirGarbage.filter { it.check }, R.drawable.cleanning)
            list.removeAllViews()
            // The button stays hidden until the next scan lists categories again.
            cleanButton.visibility = View.GONE
        }
        findViewById<View>(R.id.app_manager).setOnClickListener {
            startActivity(Intent(this, AppManagerActivity::class.java))
        }
    }

    /** A fresh settings fragment each time the main screen shows, so the days and today's total are read again. */
    override fun onResume() {
        super.onResume()
        // replace removes the previous instance, so a single settings fragment stays attached in
        // that container.
        supportFragmentManager.beginTransaction().replace(R.id.setting, ToolsSettingFragment()).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registrations in onCreate, so the activity does not keep its receivers after
        // it is destroyed.
        unregisterReceiver(netReceiver)
        unregisterReceiver(powerReceiver)
    }
}
