package com.solnelia.cleaner_second.utils

import com.solnelia.cleaner_second.manager.ManagerUtil

object DataCleanUtil {

    /** Bytes as text, as ManagerUtil.formatSizeStr2 writes them. */
    fun getFormatSize(size: Long): String = ManagerUtil.formatSizeStr2(size)
}
