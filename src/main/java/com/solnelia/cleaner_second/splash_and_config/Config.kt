package com.solnelia.cleaner_second.splash_and_config

import com.solnelia.cleaner_second.net_api.ConfigBean

/** App-wide values: the battery state the device screens report and the app config. */
enum class Config {
    INSTANCE;

    /** The app config; ad stays off until a config arrives. */
    var config = ConfigBean()

    /** True once the app's own config (not the default one) has arrived. */
    var ownConfig = false

    private var temperature = 0
    private var batteryPercent = 0
    private var chargeStatus = false

    fun setTemperature(value: Int) {
        temperature = value
    }

    fun setBatteryPercent(value: Int) {
        batteryPercent = value
    }

    fun setChargeStatus(value: Boolean) {
        chargeStatus = value
    }
}
