/*
 * Binds DataItem rows to the layout given as layoutRes: ArrayAdapter holds the list, and getView
 * fills the icon, title and desc views of a recycled or newly inflated row.
 */
package com.solnelia.cleaner_second.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.solnelia.cleaner_second.R

/** Settings rows in layoutRes (icon, title, desc). */
class ActionAdapter(context: Context, private val layoutRes: Int, list: MutableList<DataItem>) :
    ArrayAdapter<DataItem>(context, layoutRes, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, so every field is set again below, and the layout
        // must contain the icon, title and desc ids.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutRes, parent, false)
        val item = getItem(position)!!
        view.findViewById<ImageView>(R.id.icon).setImageResource(item.icon)
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.desc).text = item.desc
        return view
    }
}
