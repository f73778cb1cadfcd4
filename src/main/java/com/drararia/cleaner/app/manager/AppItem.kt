package com.drararia.cleaner.app.manager

import android.graphics.drawable.Drawable

/** One installed app in the app manager; size is in bytes. check is true while it is ticked. */
data class AppItem(val pkName: String, val name: String, val icon: Drawable, val size: Long) {
    var check = false
}
