/*
 * Shows an about screen whose layout, chosen by getLayout, holds a title bar and a version label.
 * onCreate binds the title bar, makes its left action close the activity, and fills the label with
 * "v" plus the installed package's version name from getAppVersionName.
 */
package com.drararia.cleaner.setting

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.solnelia.base.view.bar.OnTitleBarListener
import com.solnelia.base.view.bar.TitleBar
import com.solnelia.cleaner_second.BaseActivity
import com.solnelia.cleaner_second.R

class AboutUsActivity : BaseActivity() {
    override fun getLayout(): Int {
        return com.expert.cleaning.R.layout.activity_about
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar = findViewById(R.id.title_bar)
        initTitleBar()
        // Only the left action does anything; title and right clicks are deliberately empty
        // handlers.
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onTitleClick(v: View) {
            }

            override fun onRightClick(v: View) {
            }

        })
        val version = findViewById<TextView>(R.id.version)
        // Example: versionName 2.1 shows as v2.1, and a failed lookup shows plain v.
        version.text = getAppVersionName(activity)
    }

    /**
     * Returns "v" plus the versionName. If the package lookup throws, the
     * result is just "v". A null versionName gives "vnull".
     */
    private fun getAppVersionName(context: Context): String {
        var appVersion = "v"
        try {
            appVersion =
                "v" + context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: java.lang.Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return appVersion
    }
}
