package com.drararia.cleaner.common.data

import java.io.File

/**
 * One garbage category: name and desc are string resources; check is true when a clean takes it.
 */
class BaseFile(val name: Int, val desc: Int, var check: Boolean = true) {

    val files = mutableListOf<File>()

    /** The bytes of the files found. */
    val size: Long
        get() = files.sumOf { it.length() }

    /** Adds file, or every file under it when it is a folder; a missing path adds nothing. */
    fun addFiles(file: File) {
        files.addAll(file.walk().filter { it.isFile })
    }
}
