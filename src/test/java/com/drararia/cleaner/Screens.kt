package com.drararia.cleaner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View

import com.solnelia.cleaner_second.main.MainActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** Opens the screens the way the app does: from MainActivity, one started intent after another. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The next started intent, checked to be for cls. */
    fun next(cls: Class<*>): Intent {
        val intent = shadowOf(app).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent.component?.className)
        return intent
    }

    fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, next(cls)).setup().get()
}
