package com.drararia.cleaner.app.manager

/** Told the ticked apps each time the selection changes. */
interface AppCallback {
    fun onChanged(list: MutableList<AppItem>)
}
