/*
 * Shows the installed non-system apps in a list sorted by size, largest first, and lets the user
 * tick apps and uninstall them with the clear button. The activity is the adapter's callback, so
 * every tick change updates the button's visibility and its total-size label. When AppBus reports
 * a removed package, the matching row is filtered out and DiffUtil applies the change. The
 * listener is registered in onCreate and unregistered in onDestroy. Each return to the screen runs
 * any pending runnable once and resets all ticks.
 */
package com.drararia.cleaner.app.manager

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solnelia.cleaner_second.BaseActivity
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.device.DeviceUtils
import com.solnelia.cleaner_second.manager.ManagerUtil

class AppManagerActivity : BaseActivity(), AppCallback {

    var adapter: AppAdapter? = null
    var run: Runnable? = null
    var permistion = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = findViewById<RecyclerView>(R.id.recycler)
        view.layoutManager = LinearLayoutManager(this)

        findViewById<Button>(R.id.clear).setOnClickListener {
            adapter?.deleteApps()
        }

        AppBus.register(object : OnRemoveAppCallback {
            override fun onRemoveApp(pkName: String?) {
                updateAppList(pkName)
            }
        })
        permissionRun()
    }

    override fun onResume() {
        super.onResume()
        run?.run()
        run = null
        // Resets the ticks after the user comes back, for example from the uninstall prompts, and
        // hides the button through onChanged.
        adapter?.clean()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppBus.unregister()
    }

    override fun getLayout(): Int {
        return com.expert.cleaning.R.layout.activity_app_manager
    }

    fun permissionRun() {
        val pm = packageManager

        val packs = pm.getInstalledPackages(0)
        val uiPackList = mutableListOf<AppItem>()

        packs.forEach { pi ->
            if (!DeviceUtils.isSystemApp(pi)) {
                val arraySize = DeviceUtils.getPkgSize(this, pi)

                val pkName = pi.packageName
                val name = pi.applicationInfo.loadLabel(pm).toString()
                val icon = pi.applicationInfo.loadIcon(pm)
                // The package size is the sum of the first three entries from getPkgSize, so
                // entries of 10, 2 and 3 give 15.
                val size: Long = arraySize[0] + arraySize[1] + arraySize[2]

                uiPackList.add(AppItem(pkName, name, icon, size))
            }
        }

        if (uiPackList.size > 1) {
            // Sizes 10, 50 and 30 end up in the order 50, 30, 10.
            uiPackList.sortWith(compareByDescending { it.size })
        }
        adapter = AppAdapter(this, uiPackList, this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    fun updateAppList(pkName: String?) {
        if (pkName == null) return
        adapter?.let {
            val oldList = it.list
            val newList = oldList.filter { it.pkName != pkName }
            // The adapter list is replaced before dispatching, so getItemCount already matches the
            // new size when the removals are applied.
            it.list = newList
            val result = DiffUtil.calculateDiff(AppDiffCallback(oldList, newList))
            result.dispatchUpdatesTo(it)
        }
    }

    override fun onChanged(list: MutableList<AppItem>) {
        findViewById<Button>(R.id.clear).visibility = if (list.isNotEmpty()) {
            View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the space the button takes in the layout.
            View.INVISIBLE
        }

        findViewById<Button>(R.id.clear).text = getString(
            com.expert.cleaning.R.string.unintall_btn_size,
            list.map { item -> item.size }.sum().let {
                // Ticked sizes of 1000 and 2000 sum to 3000, which is formatted; a zero total puts
                // an empty string into the label.
                if (it == 0L) "" else ManagerUtil.formatSizeStr2(it)
            })
    }

}
