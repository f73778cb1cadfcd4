package com.solnelia.cleaner_second.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.selrorel.adplus.AdListener
import com.selrorel.adplus.AppPos
import com.selrorel.adplus.AppPosParser
import com.selrorel.adplus.Position
import com.selrorel.adplus.sdk.AdPlusExecutor

object AdPlusUtil {
    /** The project code the ad SDK's config service knows this app by. */
    private const val PROJECT_CODE = "cleaner_second"

    /** The app's ad positions; value is the position's key in the SDK config. */
    enum class AdPos(private val key: String) : AppPos {
        SPLASH("cleaner_splash");

        override fun getValue(): String = key
    }

    private val parser = AppPosParser { key -> AdPos.values().firstOrNull { it.value == key } }

    /** Starts the ad SDK (its config loads in the background); debug switches on its log. */
    fun AdInit(activity: Activity, debug: Boolean) {
        AdPlusExecutor.setDebug(debug)
        AdPlusExecutor.setAppId(activity.packageName)
        AdPlusExecutor.init(activity.applicationContext, parser, PROJECT_CODE)
    }

    /** Shows the splash ad in container; skip shows the countdown. Ends once, on the main thread. */
    fun AdSplash(activity: Activity, container: ViewGroup, skip: TextView, listener: DefaultListener) {
        val main = Handler(Looper.getMainLooper())
        var ended = false
        fun end(action: () -> Unit) {
            main.post {
                if (!ended) {
                    ended = true
                    action()
                }
            }
        }
        AdPlusExecutor.getInstance().requestSplash(activity, AdPos.SPLASH, container, skip, skip, object : AdListener {
            override fun onStartRequest(position: Position) {}
            override fun onAdFailed(position: Position, error: String) = end { listener.onAdFailed() }
            override fun onAdPrepared(position: Position) {}
            override fun onAdClick(position: Position) {}
            override fun onAdDismissed(position: Position) = end { listener.onAdDismissed() }
            override fun onTimeout() = end { listener.onAdFailed() }
            override fun onReward(position: Position) {}
        })
    }

    interface DefaultListener {
        fun onAdFailed()
        fun onAdDismissed()
    }
}
