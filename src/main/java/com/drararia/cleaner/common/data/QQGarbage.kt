/*
 * Describes four cache groups of one app. On scan it fills each group with the files from a fixed
 * folder under the shared per-package data directory. The groups in dirs and the paths in scan are
 * paired by index, so their orders must stay aligned.
 */
package com.drararia.cleaner.common.data

import android.content.Context

import com.expert.cleaning.R

import java.io.File

class QQGarbage : BaseGarbage(R.string.qq_clean) {

    val emotion =
        BaseFile(R.string.emotion_cache, R.string.qq_emotion_cache)
    val picture =
        BaseFile(
            R.string.picture_cache,
            R.string.qq_picture_cache
        )
    val video =
        BaseFile(R.string.video_cache, R.string.qq_video_cache)
    val file =
        BaseFile(R.string.file_cache, R.string.qq_file_cache, false)

    val dirs =
        arrayListOf(emotion, picture, video, file)

    override fun getDirGarbage(): ArrayList<BaseFile> {
        return ArrayList(dirs)
    }

    override fun scan(context: Context) {

        // Two levels above this app's external cache directory is the folder that holds every
        // package's external data folder; this throws if no external cache directory is available.
        val upPath = context.externalCacheDir?.parentFile?.parent!!

        getDirGarbage().forEachIndexed { index, file ->
            val targetPaths = arrayListOf(
                "Tencent/MobileQQ/.emotionsm",
                "Tencent/MobileQQ/chatpic/chatimg",
                "Tencent/MobileQQ/shortvideo",
                "Tencent/MobileQQ/QQfile_recv"
            ).map { "$upPath/com.tencent.mobileqq/$it" }

            // Clearing first makes a repeated scan replace the earlier results instead of adding
            // to them.
            file.files.clear()
            file.addFiles(File(targetPaths[index]))
        }

    }
}
