/*
 * Robolectric tests of the app manager screen. Fake packages with sized apks and storage stats are
 * installed, and the screen is opened from MainActivity. The first test checks ordering, sizes,
 * ticking, the uninstall prompts, the removal broadcast and the details link. A second test checks
 * that the diff callback matches rows by package.
 */
package com.drararia.cleaner.app.manager

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import com.drararia.cleaner.Screens
import com.drararia.cleaner.Screens.app
import com.solnelia.cleaner_second.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class AppManagerTest {

    private val mb = 1024 * 1024L

    /**
     * Installs pkg in the shadow package manager with its apk at sourceDir; setLength gives that
     * file exactly apkBytes of length without writing any data, so a size read from the apk
     * matches apkBytes.
     */
    private fun install(pkg: String, apkBytes: Long, flags: Int = 0) {
        val apk = File(app.cacheDir, "$pkg.apk")
        RandomAccessFile(apk, "rw").use { it.setLength(apkBytes) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = pkg
                sourceDir = apk.path
                this.flags = flags
            }
        })
    }

    @Test
    fun listsUserAppsBySizeAndUninstallsTheTickedOnes() {
        // Sizes above the app's own apk, which is listed too.
        install("app.small", 100 * mb)
        // FLAG_SYSTEM marks this as a system app, and the list is expected to leave it out even
        // though its apk is the largest.
        install("app.system", 800 * mb, ApplicationInfo.FLAG_SYSTEM)
        // A zero-length apk, so the 500 MB shown for app.big can only come from the storage stats
        // below.
        install("app.big", 0)
        // Storage stats: code 200 MB, data 300 MB of which 100 MB is cache -> 500 MB in all.
        shadowOf(app.getSystemService(StorageStatsManager::class.java)).addStorageStats(
            StorageManager.UUID_DEFAULT, "app.big", Process.myUserHandle(),
            StorageStats().apply { codeBytes = 200 * mb; dataBytes = 300 * mb; cacheBytes = 100 * mb })

        Screens.click(Screens.main(), R.id.app_manager)
        val controller = Robolectric.buildActivity(
            AppManagerActivity::class.java, Screens.next(AppManagerActivity::class.java)).setup()
        val activity = controller.get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        val adapter = recycler.adapter as AppAdapter
        // Rows are looked up after layout; findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, hence the !!.
        fun row(i: Int) = recycler.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()

        // Rows are ordered by size, largest first: app.big at 500 MB comes before app.small at 100
        // MB.
        assertEquals(listOf("app.big", "app.small"), adapter.list.take(2).map { it.pkName })
        assertFalse(adapter.list.any { it.pkName == "app.system" })
        assertEquals("app.big", text(0, R.id.title))
        assertEquals("500.00MB", text(0, R.id.size))
        assertEquals("100.00MB", text(1, R.id.size))

        val clear = activity.findViewById<TextView>(R.id.clear)
        assertEquals(View.INVISIBLE, clear.visibility)
        row(0).findViewById<View>(R.id.check).performClick()
        row(1).findViewById<View>(R.id.check).performClick()
        assertEquals(View.VISIBLE, clear.visibility)
        // The button text holds the sum of the ticked rows: 500 MB + 100 MB = 629145600 bytes,
        // which formatSizeStr2 writes as "600.00MB".
        assertEquals(activity.getString(R.string.unintall_btn_size, "600.00MB"), clear.text.toString())

        clear.performClick()
        // One ACTION_DELETE prompt is expected per ticked package; their order is not checked,
        // only the set of packages.
        val prompts = List(2) { shadowOf(app).nextStartedActivity }
        assertEquals(listOf(Intent.ACTION_DELETE, Intent.ACTION_DELETE), prompts.map { it.action })
        assertEquals(setOf("package:app.big", "package:app.small"), prompts.map { it.dataString }.toSet())
        // No third activity is started, so unticked or unlisted apps get no prompt.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // A package-removed broadcast for app.small must drop its row from the adapter's list.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:app.small")))
        Screens.idle()
        assertFalse(adapter.list.any { it.pkName == "app.small" })

        // Coming back from the prompts clears the ticks and hides the button.
        controller.pause().resume()
        Screens.idle()
        assertEquals(View.INVISIBLE, clear.visibility)
        assertFalse(row(0).findViewById<View>(R.id.check).isActivated)
        assertFalse(adapter.list.any { it.check })

        // Tapping the row body, not its check box, opens the system app details page for that
        // package.
        row(0).performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:app.big", details.dataString)

        controller.destroy()
        // After destroy, no receiver may remain for package removal, so the activity must
        // unregister the one it registered.
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:x"))))
    }

    @Test
    fun diffMatchesRowsByPackage() {
        val icon = app.getDrawable(R.mipmap.ic_about)!!
        val a = AppItem("a", "A", icon, 1)
        val b = AppItem("b", "B", icon, 2)
        val c = AppItem("c", "C", icon, 3)
        val events = mutableListOf<String>()
        // b and its copy share a package but differ in size, so the callback must report the same
        // item with changed contents.
        DiffUtil.calculateDiff(AppDiffCallback(listOf(a, b, c), listOf(a, b.copy(size = 5), c)))
            .dispatchUpdatesTo(object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) { events += "insert $position" }
                override fun onRemoved(position: Int, count: Int) { events += "remove $position" }
                override fun onMoved(fromPosition: Int, toPosition: Int) { events += "move" }
                override fun onChanged(position: Int, count: Int, payload: Any?) { events += "change $position" }
            })
        // The same package with a new size is one changed row, not a removal and an insertion.
        assertEquals(listOf("change 1"), events)
    }
}
