/*
 * Describes four cache groups of another app. On scan it fills each group from folders inside that
 * app's directory under the shared per-package data directory. Each group's index in dirs selects
 * the matching entry of targetPaths, so the two orders must stay aligned.
 */
package com.drararia.cleaner.common.data

import android.content.Context

import com.expert.cleaning.R

import java.io.File

class WeChatGarbage : BaseGarbage(R.string.home_wechat) {

    val emotion =
        BaseFile(R.string.emotion_cache, R.string.wechat_emotion_cache)
    val picture =
        BaseFile(
            R.string.other_cache,
            R.string.wechat_picture_cache
        )
    val cofFile =
        BaseFile(R.string.cof_cache, R.string.wechat_video_cache)
    val file =
        BaseFile(R.string.file_cache, R.string.wechat_file_cache, false)

    val dirs =
        arrayListOf(emotion, picture, cofFile, file)

    override fun getDirGarbage(): ArrayList<BaseFile> {
        return ArrayList(dirs)
    }

    override fun scan(context: Context) {
        val upPath = context.externalCacheDir?.parentFile?.parent!!

        getDirGarbage().forEachIndexed { index, file ->
            val mColdCache =
                arrayListOf<File>()

            val targetPaths = arrayOfNulls<List<File>>(4)
            // Only subfolders of MicroMsg with names of at least 18 characters are used, so with
            // folders of 32 and 6 characters only the first one's emoji folder is added.
            targetPaths[0] = File(
                "$upPath/com.tencent.mm",
                "MicroMsg"
            ).listFiles { _, s: String ->
                s.length >= 18
            }?.map { item ->
                File(item, "emoji")
            }?.toList()

            targetPaths[1] = File(
                "$upPath/com.tencent.mm",
                "MicroMsg"
            ).listFiles { file, s -> s.length >= 18 }?.map { item ->
                File(item, "image")
            }?.toList()

            // Applies the same name-length filter to the cache folder and takes each matching
            // subfolder's sns folder.
            targetPaths[2] = File(
                "$upPath/com.tencent.mm",
                "cache"
            ).listFiles { file, s -> s.length >= 18 }?.map { item ->
                File(item, "sns")
            }?.toList()

            // Entries of MicroMsg/Download are added directly, and a missing folder gives an empty
            // list instead of null.
            mColdCache.addAll(
                File(
                    "$upPath/com.tencent.mm",
                    "MicroMsg/Download/"
                ).listFiles()?.toList() ?: mutableListOf<File>()
            )
            targetPaths[3] = mColdCache.toList()

            file.files.clear()
            // listFiles returns null when a folder is missing or unreadable, and then this group
            // stays empty after the clear.
            targetPaths[index]?.forEach {
                file.addFiles(it)
            }
        }

    }
}
