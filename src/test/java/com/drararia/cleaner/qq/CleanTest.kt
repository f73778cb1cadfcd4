/*
 * Robolectric tests of the two garbage scans started from MainActivity. Files of known sizes are
 * written under the shared Android/data folder. The tests then check what each scan lists, which
 * files a clean deletes, the day's total kept in the TIME preferences, and the chain of cleaning
 * and finish screens that follows.
 */
package com.drararia.cleaner.qq

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.drararia.cleaner.Screens
import com.drararia.cleaner.Screens.app
import com.drararia.cleaner.qq.fragments.BaseFileFragment
import com.drararia.cleaner.qq.fragments.QQEmotionFragment
import com.drararia.cleaner.qq.fragments.QQPictureFragment
import com.drararia.cleaner.qq.fragments.QQReceiveFileFragment
import com.drararia.cleaner.qq.fragments.QQShortVideoFragment
import com.google.android.material.tabs.TabLayout
import com.solnelia.base.tools.SharedPreferencesHelper
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.main.MainActivity
import com.solnelia.cleaner_second.utils.TimeUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CleanTest {

    /** Where the garbage scans look: .../Android/data beside the app's own folder. */
    private val data get() = app.externalCacheDir!!.parentFile!!.parent!!

    /**
     * Writes a file of bytes zero-valued bytes at path under data, creating its folders first, so
     * its size is exactly bytes.
     */
    private fun put(path: String, bytes: Int) =
        File(data, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    /**
     * Today's cleaned total is stored under the yyyy-MM-dd key from TimeUtil and reads as 0 when
     * nothing was cleaned today.
     */
    private fun todayTotal() =
        SharedPreferencesHelper(app, "TIME").getSharedPreference(TimeUtil.getDate(Date()), 0L)

    /** Opens the cleaning screen started last and checks that its animation loads. */
    private fun cleaning(gif: Int, source: String): CleanningActivity {
        val cleaning = Screens.open(CleanningActivity::class.java)
        assertEquals(gif, cleaning.gif)
        assertEquals(source, cleaning.intent.getStringExtra("source"))
        val view = cleaning.findViewById<LottieAnimationView>(R.id.gif)
        // Lottie loads its composition asynchronously, so the test polls up to 100 times, sleeping
        // 20 ms and running the main looper each time, about two seconds in all.
        for (i in 0 until 100) if (view.composition == null) { Thread.sleep(20); Screens.idle() }
        assertTrue(view.composition!!.layers.isNotEmpty())
        return cleaning
    }

    @Test
    fun qqScanListsEachTabAndCleanGoesThroughTheFinishScreens() {
        val qq = "com.tencent.mobileqq/Tencent/MobileQQ"
        val emotion = put("$qq/.emotionsm/a.gif", 100)
        // 2048 bytes is listed as "2.00KB"; the other files stay under 1024 bytes and show in B.
        val picture = put("$qq/chatpic/chatimg/f0/b.jpg", 2048)
        put("$qq/shortvideo/c.mp4", 300)
        put("$qq/QQfile_recv/d.txt", 400)

        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screens.click(home.get(), R.id.qq)
        val detail = Screens.open(QqGarbageDetailActivity::class.java)
        val tabs = detail.findViewById<TabLayout>(R.id.tab)
        val titles = listOf(R.string.emotion_cache, R.string.picture_cache, R.string.video_cache, R.string.file_cache)
        // Four tabs in this order: emotion, picture, video and file caches.
        assertEquals(titles.map { app.getString(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        val found = mapOf(QQEmotionFragment::class to "a.gif  100.00B", QQPictureFragment::class to "b.jpg  2.00KB",
            QQShortVideoFragment::class to "c.mp4  300.00B", QQReceiveFileFragment::class to "d.txt  400.00B")
        val pages = detail.supportFragmentManager.fragments.filterIsInstance<BaseFileFragment>()
        assertEquals(4, pages.size)
        for (page in pages) {
            val list = page.requireView().findViewById<ListView>(R.id.recycle)
            // Each page lists only its own folder's file, written as the name, two spaces and the
            // size.
            assertEquals(listOf(found[page::class]), (0 until list.count).map { list.getItemAtPosition(it) })
        }

        // The emotion tab's clean deletes its files only and records them as today's total.
        pages.first { it is QQEmotionFragment }.requireView().findViewById<TextView>(R.id.clear).performClick()
        assertFalse(emotion.exists())
        assertTrue(picture.exists())
        assertEquals(100L, todayTotal())
        // Cleaning finishes the detail screen and starts the cleaning screen that is checked next.
        assertTrue(detail.isFinishing)

        val cleaning = cleaning(R.drawable.qq_cleanning, app.getString(R.string.qq_clean))
        // The cleaning screen is expected to finish within 3 s of main-looper time and the finish
        // screen within 2 s; idle advances that clock.
        Screens.idle(3000)
        assertTrue(cleaning.isFinishing)
        val finish = Screens.open(CleanFinishActivity::class.java)
        Screens.idle(2000)
        assertTrue(finish.isFinishing)
        // A second CleanFinishActivity, from the app's main package, is the last screen and titles
        // the result with its source.
        val done = Screens.open(com.solnelia.cleaner_second.CleanFinishActivity::class.java)
        assertEquals(app.getString(R.string.qq_clean) + " " + app.getString(R.string.clean_ok),
            done.findViewById<TextView>(R.id.tv_title).text.toString())
        // Back on the main screen, the settings read today's new total.
        home.pause().stop().restart().resume()
        Screens.idle()
        assertEquals("100.00B", home.get().findViewById<TextView>(R.id.text_total).text.toString())
    }

    @Test
    fun wechatScanCleansTheTickedCategories() {
        // A user folder with a 20-character name; its emoji and image folders are scanned, along
        // with the sns folder under cache with the same name.
        val user = "com.tencent.mm/MicroMsg/0123456789abcdef0123"
        val emoji = put("$user/emoji/e.gif", 10)
        val image = put("$user/image/i.jpg", 20)
        val sns = put("com.tencent.mm/cache/0123456789abcdef0123/sns/s.jpg", 30)
        // Download sits directly under MicroMsg, not under a user folder.
        val download = put("com.tencent.mm/MicroMsg/Download/f.pdf", 40)
        // Folders with names under 18 characters are not a user's folders.
        val short = put("com.tencent.mm/MicroMsg/short/emoji/x.gif", 50)

        val main = Screens.main()
        Screens.click(main, R.id.wechat)
        val boxes = main.findViewById<LinearLayout>(R.id.wechat_list)
        val rows = (0 until boxes.childCount).map { boxes.getChildAt(it) as CheckBox }
        assertEquals(listOf(app.getString(R.string.emotion_cache) + " 10.00B", app.getString(R.string.other_cache) + " 20.00B",
            app.getString(R.string.cof_cache) + " 30.00B", app.getString(R.string.file_cache) + " 40.00B"),
            rows.map { it.text.toString() })
        // The file cache is listed but not ticked by default.
        assertEquals(listOf(true, true, true, false), rows.map { it.isChecked })

        rows[1].performClick()
        Screens.click(main, R.id.wechat_clean)
        // Unticking row 1 keeps image, the unticked file cache keeps download, and short was never
        // counted, so only emoji and sns are deleted.
        assertEquals(listOf(false, true, false, true, true), listOf(emoji, image, sns, download, short).map { it.exists() })
        // The total is 10 + 30 = 40 bytes, the two deleted files.
        assertEquals(40L, todayTotal())
        cleaning(R.drawable.cleanning, app.getString(R.string.home_wechat))
    }
}
