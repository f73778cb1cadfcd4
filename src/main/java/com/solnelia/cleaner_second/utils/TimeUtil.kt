package com.solnelia.cleaner_second.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    /** The day of date as "yyyy-MM-dd" (a key per day). */
    fun getDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
}
