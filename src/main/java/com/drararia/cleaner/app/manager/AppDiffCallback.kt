/*
 * Gives DiffUtil the old and new app lists. Rows match by package name, and a matched row is
 * unchanged when the AppItem data objects are equal. That equality compares pkName, name, icon and
 * size but not check, which is declared in the class body.
 */
package com.drararia.cleaner.app.manager

import androidx.recyclerview.widget.DiffUtil

/** Rows are the same app when the package names match. */
class AppDiffCallback(private val old: List<AppItem>, private val new: List<AppItem>) :
    DiffUtil.Callback() {

    override fun getOldListSize() = old.size

    override fun getNewListSize() = new.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        old[oldItemPosition].pkName == new[newItemPosition].pkName

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        old[oldItemPosition] == new[newItemPosition]
}
