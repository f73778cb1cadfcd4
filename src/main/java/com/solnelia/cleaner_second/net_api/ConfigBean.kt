package com.solnelia.cleaner_second.net_api

/** The app config service's answer; ad switches the splash ad on. */
class ConfigBean(val ad: Boolean = false)
