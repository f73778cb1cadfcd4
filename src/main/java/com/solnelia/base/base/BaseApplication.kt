/*
 * Stores itself in a static field during onCreate, so getApplication works anywhere once the
 * Application is created. Calling it earlier throws, because the lateinit field is unset.
 * Lifecycle callbacks keep a list of activities from creation to destruction, and exitApp finishes
 * each one.
 */
package com.solnelia.base.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The app's Application: keeps every open activity so that exitApp can close them all. */
open class BaseApplication : Application() {

    /**
     * Kept in creation order. An entry leaves on destroy, not when finish is called.
     */
    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        application = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** Finishes every open activity. */
    fun exitApp() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot disturb the iteration.
        activities.toList().forEach { it.finish() }
    }

    companion object {
        private lateinit var application: BaseApplication

        @JvmStatic
        fun getApplication(): BaseApplication = application
    }
}
