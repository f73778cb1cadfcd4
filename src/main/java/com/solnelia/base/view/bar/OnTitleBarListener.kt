package com.solnelia.base.view.bar

import android.view.View

/** Clicks on the parts of a TitleBar. */
interface OnTitleBarListener {
    fun onLeftClick(v: View)

    fun onTitleClick(v: View)

    fun onRightClick(v: View)
}
