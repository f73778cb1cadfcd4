/*
 * Forwards package-removed broadcasts to a single OnRemoveAppCallback through one shared receiver
 * registered on the BaseApplication instance. register stores the callback and registers the
 * receiver; unregister clears it and unregisters, so the two calls are meant to be paired.
 */
package com.drararia.cleaner.app.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.solnelia.base.base.BaseApplication

/** Passes the package-removed broadcasts to the one registered listener. */
object AppBus {

    private var callback: OnRemoveAppCallback? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // For a package: data URI the scheme-specific part is the package name. After
            // unregister the callback is null and nothing is called.
            callback?.onRemoveApp(intent.data?.schemeSpecificPart)
        }
    }

    fun register(callback: OnRemoveAppCallback) {
        this.callback = callback
        val filter = IntentFilter(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI, which a filter without this scheme does
        // not match.
        filter.addDataScheme("package")
        BaseApplication.getApplication().registerReceiver(receiver, filter)
    }

    fun unregister() {
        callback = null
        BaseApplication.getApplication().unregisterReceiver(receiver)
    }
}
