package com.solnelia.cleaner_second.databinding

import android.view.View

/** Binding of layout activity_splash, written by hand (no binding generator runs here). */
class ActivitySplashBinding(val root: View)
