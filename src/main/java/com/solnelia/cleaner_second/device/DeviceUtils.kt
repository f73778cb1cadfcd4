package com.solnelia.cleaner_second.device

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager

import java.io.File

object DeviceUtils {

    fun isSystemApp(pi: PackageInfo): Boolean {
        return pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    /**
     * The app's code, data (without cache) and cache bytes. Where the platform gives no storage stats (before
     * Android 8, or without usage access) only the apk file's size is known: code = that size,
     * data = cache = 0.
     */
    fun getPkgSize(context: Context, pi: PackageInfo): LongArray {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                val stats = (context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager)
                    .queryStatsForPackage(StorageManager.UUID_DEFAULT, pi.packageName, Process.myUserHandle())
                return longArrayOf(stats.appBytes, stats.dataBytes - stats.cacheBytes, stats.cacheBytes)
            } catch (e: Exception) {
            }
        }
        return longArrayOf(File(pi.applicationInfo.sourceDir ?: "").length(), 0, 0)
    }
}
