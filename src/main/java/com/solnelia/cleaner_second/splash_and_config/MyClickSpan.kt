package com.solnelia.cleaner_second.splash_and_config

import android.text.style.ClickableSpan
import android.view.View

/** A link span that hands the tap to listener. */
class MyClickSpan(private val listener: View.OnClickListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        listener.onClick(widget)
    }
}
