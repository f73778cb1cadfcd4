package com.solnelia.cleaner_second.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/** A TextView for the settings' figures. */
class RichTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
