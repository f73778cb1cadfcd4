/*
 * Checks a set of runtime permissions and answers true as soon as one of them is denied; an empty
 * array gives false.
 */
package com.solnelia.cleaner_second.splash_and_config

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionsChecker(private val context: Context) {
    /** True when any of permissions is not granted. */
    fun lacksPermissions(permissions: Array<String>): Boolean = permissions.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED
    }
}
