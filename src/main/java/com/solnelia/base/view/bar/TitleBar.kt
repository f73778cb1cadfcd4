/*
 * Builds its three children in code: a "<" text, the title and an empty right text.
 * setOnTitleBarListener routes each child's click to the matching listener method, and calling it
 * again replaces all three handlers.
 */
package com.solnelia.base.view.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A title row: back on the left, the title in the middle, an action on the right. */
class TitleBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val left = TextView(context).apply { text = "<" }
    val title = TextView(context).apply { gravity = Gravity.CENTER }
    private val right = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(left)
        // Width 0 with weight 1 makes the title take all the width the two side views leave, so
        // its centred text sits between them.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(right)
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener) {
        left.setOnClickListener { listener.onLeftClick(it) }
        title.setOnClickListener { listener.onTitleClick(it) }
        right.setOnClickListener { listener.onRightClick(it) }
    }
}
