/*
 * Lists installed apps as rows with name, formatted size, icon and a tick box, and keeps the
 * ticked items in one list that it shares with the callback. Tapping a row opens the platform's
 * app details screen for that package. Tapping the tick box flips the item's check flag, adds the
 * item to the ticked list or drops it, and reports the whole list through onChanged. deleteApps
 * asks the system to uninstall each ticked package, and clean clears every tick, rebinds all rows
 * and reports the empty list.
 */
package com.drararia.cleaner.app.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.expert.cleaning.R
import com.solnelia.cleaner_second.manager.ManagerUtil

class AppAdapter(
    val context: Context,
    var list: List<AppItem>,
    val callback: AppCallback
) : RecyclerView.Adapter<AppAdapter.Holder>() {

    /**
     * Holds no view references, so each bind looks the row's views up again by id.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The same list instance goes to the callback every time, so a receiver that keeps it without
     * copying sees later changes.
     */
    private val removes = mutableListOf<AppItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.activity_app_manager_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]

        holder.itemView.apply {
            findViewById<TextView>(com.solnelia.cleaner_second.R.id.title).text = item.name
            findViewById<TextView>(com.solnelia.cleaner_second.R.id.desc).text =
                this@AppAdapter.context.getString(R.string.click_detail)
            findViewById<TextView>(com.solnelia.cleaner_second.R.id.size).text = ManagerUtil.formatSizeStr2(item.size)
            findViewById<ImageView>(com.solnelia.cleaner_second.R.id.icon).setImageDrawable(item.icon)

            setOnClickListener {
                this@AppAdapter.context.startActivity(
                    Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", item.pkName, null)
                    )
                )
            }

            val checkView = findViewById<ImageView>(com.solnelia.cleaner_second.R.id.check)
            // Restores the tick from the item so that a recycled row does not show the previous
            // item's state.
            checkView.isActivated = item.check
            findViewById<ImageView>(com.solnelia.cleaner_second.R.id.check).setOnClickListener {
                it.isActivated = !it.isActivated
                item.check = it.isActivated
                if (it.isActivated) {
                    removes.add(item)
                } else {
                    removes.remove(item)
                }
                callback.onChanged(removes)
            }
        }
    }

    fun deleteApps() {
        removes.forEach {
            // Starts one uninstall request per ticked package, so two ticked items queue two
            // system prompts.
            context.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${it.pkName}")))
        }
    }

    fun clean() {
        // Reporting the now-empty list lets the callback hide the uninstall button; the rows are
        // rebound without their ticks.
        removes.forEach { it.check = false }
        removes.clear()
        notifyDataSetChanged()
        callback.onChanged(removes)
    }

}
