package com.solnelia.cleaner_second.splash_and_config

import android.app.Activity
import android.view.View

/** Declining the privacy policy closes the app: the splash activity finishes. */
class CancelClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
