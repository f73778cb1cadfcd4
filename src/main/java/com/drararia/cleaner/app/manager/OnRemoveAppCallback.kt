package com.drararia.cleaner.app.manager

/** Told the package name of each app removed from the device. */
interface OnRemoveAppCallback {
    fun onRemoveApp(pkName: String?)
}
