/*
 * Builds a settings screen: a list of fixed actions shown through ActionAdapter, plus two figures,
 * the days since first run and the cleaned total stored under the current date. onActivityCreated
 * must run before any tap, since it sets sharedPreferencesHelper and actionList, which onItemClick
 * and getTotalClean read. A tap flips the item's switch state when it is non-negative, then
 * dispatches on the item id to exit the app, copy a string to the clipboard, open AboutUsActivity
 * or open a web page.
 */
package com.drararia.cleaner.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.expert.cleaning.R
import com.solnelia.base.base.BaseApplication
import com.solnelia.base.tools.SharedPreferencesHelper
import com.solnelia.cleaner_second.WebActivity
import com.solnelia.cleaner_second.setting.ActionAdapter
import com.solnelia.cleaner_second.setting.DataItem
import com.solnelia.cleaner_second.utils.DataCleanUtil
import com.selrorel.adplus.common.utils.ShareUtils
import com.solnelia.cleaner_second.utils.TimeUtil
import com.solnelia.cleaner_second.view.RichTextView

import java.util.ArrayList
import java.util.Date

class ToolsSettingFragment : Fragment(R.layout.fragment_setting), AdapterView.OnItemClickListener {

    /**
     * Created in onActivityCreated with the name "TIME"; getTotalClean reads the cleaned total
     * through it.
     */
    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private lateinit var actionList: MutableList<DataItem>
    private var mAdapter: ActionAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        sharedPreferencesHelper = SharedPreferencesHelper(requireContext(), "TIME")

        // The first DataItem argument is the id that onItemClick switches on; every item here
        // passes -1 as its last argument.
        actionList = ArrayList()
        actionList.add(
            DataItem(
                4,
                R.mipmap.ic_exit,
                resources.getString(R.string.setting3),
                "",
                -1
            )
        )
        actionList.add(
            DataItem(
                5,
                R.mipmap.ic_upgrade,
                resources.getString(R.string.setting4),
                resources.getString(R.string.setting8),
                -1
            )
        )
        actionList.add(
            DataItem(
                6,
                R.mipmap.ic_about,
                resources.getString(R.string.setting5),
                "",
                -1
            )
        )
        actionList.add(
            DataItem(
                7,
                R.mipmap.ic_privacy,
                resources.getString(R.string.setting6),
                "",
                -1
            )
        )
        actionList.add(
            DataItem(
                9,
                R.mipmap.home_qq,
                resources.getString(R.string.setting9),
                resources.getString(R.string.setting10),
                -1
            )
        )

        // The adapter shares this list instance, so switchState changes made in onItemClick show
        // once notifyDataSetChanged is called.
        mAdapter = ActionAdapter(requireContext(), R.layout.view_list_item, actionList)

        // Concatenating with "" turns the Int day count into its decimal text.
        requireView().findViewById<RichTextView>(com.solnelia.cleaner_second.R.id.text_days)
            .setText("" + getRunDays(requireContext().applicationContext))

        requireView().findViewById<RichTextView>(com.solnelia.cleaner_second.R.id.text_total)
            .setText(DataCleanUtil.getFormatSize(getTotalClean()))

        requireView().findViewById<ListView>(com.solnelia.cleaner_second.R.id.recycle).adapter = mAdapter
        // The fragment itself receives taps, so position indexes straight into actionList.
        requireView().findViewById<ListView>(com.solnelia.cleaner_second.R.id.recycle).onItemClickListener = this

    }

    /**
     * Puts value on the clipboard as plain text labelled "Label", replacing the current primary
     * clip, then shows a short confirmation toast.
     */
    fun copyText(value: String) {
        val ctx = requireContext()
        val clipboardManager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val cd = ClipData.newPlainText("Label", value)
        clipboardManager.setPrimaryClip(cd)
        Toast.makeText(
            ctx,
            resources.getString(R.string.copy),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var item = actionList.get(position)
        // A negative switchState leaves the item untouched; 0 becomes 1 and any other non-negative
        // value becomes 0.
        if (item.switchState >= 0) {
            if (item.switchState == 0) {
                item.switchState = 1
            } else {
                item.switchState = 0
            }
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
        }
        // The id dispatch runs after any toggle, whatever the switch state was.
        when (item.id) {
            4 -> {
                BaseApplication.getApplication().exitApp()
            }
            9 -> {
                // The copied text is the setting11 string resource.
                val qqNum = resources.getString(R.string.setting11)
                copyText(qqNum)
            }
            6 -> {
                requireContext().startActivity(Intent(activity, AboutUsActivity::class.java))
            }
            7 -> {
                WebActivity.startActivity(requireContext(), "PrivacyPolicy")
            }
            8 -> {
                WebActivity.startActivity(requireContext(), "ServiceAgreement")
            }
        }
    }

    /**
     * Counts whole elapsed days plus one, so the first day shows 1. When first_run is missing, the
     * default is the current time and the result is 1. Example: 36 hours after first run,
     * 129,600,000 ms divided by 86,400,000 truncates to 1, giving 2.
     */
    private fun getRunDays(context: Context): Int {
        val firstRun = ShareUtils.getLongValue(context, "first_run", System.currentTimeMillis())
        val currTime = System.currentTimeMillis()
        return ((currTime - firstRun) / (24 * 3600 * 1000L)).toInt() + 1
    }

    private fun getTotalClean(): Long {
        // The key is TimeUtil.getDate of the current time, so only the value stored under that key
        // is read; when the key is missing the default is 0L.
        return sharedPreferencesHelper.getSharedPreference(TimeUtil.getDate(Date()), 0L) as Long
    }
}
