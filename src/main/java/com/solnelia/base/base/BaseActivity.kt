package com.solnelia.base.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Base screen: sets the content view from getLayoutId; VB names the screen's binding class. */
abstract class BaseActivity<VB> : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    /** true = the screen draws under a transparent status bar. */
    open fun setSteepTitle(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (setSteepTitle()) {
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setContentView(getLayoutId())
    }
}
