package com.solnelia.cleaner_second.manager

import java.util.Locale

object ManagerUtil {

    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * Bytes as text with two decimals in the largest unit (steps of 1024) that keeps the number at
     * 1 or more: 1536 gives "1.50KB", 500 gives "500.00B".
     */
    fun formatSizeStr2(size: Long): String {
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit])
    }
}
