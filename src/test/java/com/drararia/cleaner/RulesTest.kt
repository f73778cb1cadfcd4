/*
 * Plain JUnit checks of the size text and of BaseFile gathering files, using a temporary folder
 * that the rule deletes after each test.
 */
package com.drararia.cleaner

import com.drararia.cleaner.common.data.BaseFile
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.manager.ManagerUtil

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class RulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun sizesUseTheLargestUnitOfAtLeastOne() {
        val cases = mapOf(0L to "0.00B", 1023L to "1023.00B", 1536L to "1.50KB",
            5L * 1024 * 1024 * 1024 to "5.00GB", 2048L * 1024 * 1024 * 1024 * 1024 to "2048.00TB")
        // 2048 TB stays in TB because TB is the last unit, so the number can go above 1024.
        cases.forEach { (bytes, text) -> assertEquals(text, ManagerUtil.formatSizeStr2(bytes)) }
    }

    @Test
    fun aFolderAddsEveryFileUnderIt() {
        val dir = tmp.newFolder("d")
        tmp.newFolder("d", "sub", "empty")
        val top = tmp.newFile("d/a")
        val nested = tmp.newFile("d/sub/b")
        val single = tmp.newFile("c")
        val file = BaseFile(R.string.file_cache, R.string.qq_file_cache)
        file.addFiles(dir)
        file.addFiles(single)
        file.addFiles(java.io.File(dir, "missing"))
        // Files in nested folders are expected to be found and the single file added as it is,
        // while the empty folder and the missing path add nothing.
        assertEquals(setOf(top, nested, single), file.files.toSet())
        assertEquals(3, file.files.size)
    }
}
