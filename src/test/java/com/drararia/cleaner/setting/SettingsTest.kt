/*
 * A Robolectric test of the settings part of MainActivity. It seeds the first-run time and two
 * days' totals, then checks the day count and today's total. It then taps rows 2, 3, 4 and 0 and
 * checks the screen, intent, clipboard text or finish that each one produces.
 */
package com.drararia.cleaner.setting

import android.content.ClipboardManager
import android.widget.ListView
import android.widget.TextView

import com.drararia.cleaner.Screens
import com.drararia.cleaner.Screens.app
import com.selrorel.adplus.common.utils.ShareUtils
import com.solnelia.base.tools.SharedPreferencesHelper
import com.solnelia.base.view.bar.TitleBar
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.WebActivity
import com.solnelia.cleaner_second.utils.TimeUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun showsDaysAndTodaysTotalAndOpensEachRow() {
        val day = 24 * 3600 * 1000L
        // A first run 3 days and 1 hour ago is expected to show as day 4.
        ShareUtils.setLongValue(app, "first_run", System.currentTimeMillis() - 3 * day - 3600_000)
        SharedPreferencesHelper(app, "TIME").put(TimeUtil.getDate(Date()), 3 * 1024 * 1024L)
        // Yesterday's 1 byte must not count: only today's key is read, so 3 MiB shows as "3.00MB".
        SharedPreferencesHelper(app, "TIME").put(TimeUtil.getDate(Date(System.currentTimeMillis() - day)), 1L)

        val main = Screens.main()
        assertEquals("4", main.findViewById<TextView>(R.id.text_days).text.toString())
        assertEquals("3.00MB", main.findViewById<TextView>(R.id.text_total).text.toString())
        val rows = main.findViewById<ListView>(R.id.recycle)
        fun open(position: Int) {
            // performItemClick with a null view still calls the list's item click listener with
            // the position.
            rows.performItemClick(null, position, 0)
            Screens.idle()
        }

        open(2)
        val about = Screens.open(AboutUsActivity::class.java)
        assertEquals("v1.0.0", about.findViewById<TextView>(R.id.version).text.toString())
        // The title bar's first child acts as back and finishes the about screen.
        about.findViewById<TitleBar>(R.id.title_bar).getChildAt(0).performClick()
        assertTrue(about.isFinishing)

        open(3)
        assertEquals("PrivacyPolicy", Screens.next(WebActivity::class.java).getStringExtra("doc"))

        open(4)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(app.getString(R.string.setting11), clip.toString())
        // Copying also shows a toast with the copy string.
        assertEquals(app.getString(R.string.copy), ShadowToast.getTextOfLatestToast())

        open(0)
        // Row 0 finishes the main screen.
        assertTrue(main.isFinishing)
    }
}
