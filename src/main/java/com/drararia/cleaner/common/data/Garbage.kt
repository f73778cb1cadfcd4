/*
 * Lazily creates a single holder that shares one instance of each cache group.
 */
package com.drararia.cleaner.common.data

class Garbage {

    companion object {
        val instance by lazy {
            Garbage()
        }
    }

    val qqGarbage = QQGarbage()

    val wechatGarbage = WeChatGarbage()

}
