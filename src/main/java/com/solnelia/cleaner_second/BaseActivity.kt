package com.solnelia.cleaner_second

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solnelia.base.view.bar.TitleBar

/** Base screen: sets the content view from getLayout. */
abstract class BaseActivity : AppCompatActivity() {

    /** The screen's title bar, when it has one; set before initTitleBar. */
    var titleBar: TitleBar? = null

    val activity: Activity
        get() = this

    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
    }

    /** Shows the screen's label in the title bar. */
    fun initTitleBar() {
        titleBar?.title?.text = title
    }
}
