/*
 * Mirrors battery broadcasts into two TextViews and into the shared Config singleton. A
 * battery-changed broadcast carries level, status and temperature, all of which are pushed to
 * Config and partly shown. Plug, unplug and the two custom test actions only switch the status
 * text and Config's charge flag. Other actions change nothing.
 */
package com.drararia.cleaner.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.widget.TextView

import com.expert.cleaning.R
import com.solnelia.cleaner_second.splash_and_config.Config

class PowerBroadCastReceiver(private val powerBattery: TextView,private val powerStatus: TextView) :
    BroadcastReceiver() {
    /**
     * Only ACTION_BATTERY_CHANGED updates this, and plug or unplug broadcasts leave it as it was.
     */
    private var mCharge = false

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both intent and context are asserted non-null, so a null value throws
        // NullPointerException here.
        when (intent!!.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
                //level获得的是电池的电量的百分比部分(例如：当前电池电量为70%,则level为70)
                val current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100)
                // A missing status reads as -1, which counts as not charging below.
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division
                // truncates: 315 becomes 31, and the default 20 becomes 2.
                Config.INSTANCE.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 20) / 10)
                Config.INSTANCE.setBatteryPercent(current)
                // A full battery counts as charging, so a plugged-in full battery shows
                // power_status.
                mCharge = status == BatteryManager.BATTERY_STATUS_FULL || status == BatteryManager.BATTERY_STATUS_CHARGING
                // A level of 70 shows the power_battery text followed directly by "70%".
                powerBattery.text = context!!.getString(R.string.power_battery)+ "" + current + "%"
                powerStatus.text = context.getString(if (mCharge) R.string.power_status else R.string.power_status1)
                Config.INSTANCE.setChargeStatus(mCharge)
            }

            // The custom test.charge and test.uncharge actions behave exactly like real plug and
            // unplug events.
            Intent.ACTION_POWER_CONNECTED, "test.charge" -> {
                powerStatus.text =  context!!.getString(R.string.power_status)
                Config.INSTANCE.setChargeStatus(true)
            }

            Intent.ACTION_POWER_DISCONNECTED, "test.uncharge" -> {
                powerStatus.text = context!!.getString(R.string.power_status1)
                Config.INSTANCE.setChargeStatus(false)
            }

        }
    }
}
