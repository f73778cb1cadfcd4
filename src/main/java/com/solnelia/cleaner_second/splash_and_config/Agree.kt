/*
 * Shows a privacy consent dialog that cannot be cancelled, and records the user's agreement.
 * showDialog inflates the dialog and turns each literal <<隐私政策>> marker in the two privacy texts
 * into a clickable span that opens WebActivity with "PrivacyPolicy". Pressing agree runs the
 * caller's callback, then stores the agree_privacy flag through ShareUtils and the "v"-prefixed
 * app version under versionCode in the "version" preferences, then dismisses the dialog.
 */
package com.solnelia.cleaner_second.splash_and_config

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solnelia.base.tools.SharedPreferencesHelper
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.SimpleCallback
import com.solnelia.cleaner_second.WebActivity
import com.selrorel.adplus.common.utils.ShareUtils
import java.util.regex.Pattern

class Agree {
    companion object {
        fun showDialog(context: Activity, callBack: SimpleCallback) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null)
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // only the agree handler dismisses it here; cancel is handled by CancelClickListener.
            val dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .create()
            dialog.window?.setBackgroundDrawableResource(R.drawable.privacy_background)
            dialog.show()
            val content = view.findViewById<TextView>(R.id.content)
            setTextHighLightWithClick(content, context.getString(R.string.privacy),context)
            val content2 = view.findViewById<TextView>(R.id.content2)
            setTextHighLightWithClick(content2, context.getString(R.string.privacy2),context)
            val cancel = view.findViewById<TextView>(R.id.cancel)
            cancel.setOnClickListener(CancelClickListener(context))
            val agree = view.findViewById<TextView>(R.id.agree)
            agree.setOnClickListener {
                // The callback runs before the flag and version are saved, so any code it runs
                // synchronously still reads agree_privacy as false.
                callBack.callBack()
                ShareUtils.setBooleanValue(context, "agree_privacy", true)
                SharedPreferencesHelper(context, "version")
                        .put("versionCode", getAppVersionName(context))
                dialog.dismiss()
            }
        }
        /**
         * Builds "v" plus the package's versionName, so versionName 2.3 gives "v2.3"; if the
         * package lookup throws, the error is logged and just "v" is returned.
         */
        internal fun getAppVersionName(context: Context): String {
            var versionName = "v"
            try {
                // ---get the package info---
                val pi: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                versionName += pi.versionName
            } catch (e: Exception) {
                Log.e("VersionInfo", "Exception", e)
            }
            return versionName
        }
        private fun setTextHighLightWithClick(tv: TextView, text: String, context: Activity) {
            // 设置TextView可点击
            tv.isClickable = true
            // A transparent highlight color stops the link text from being tinted while it is
            // pressed.
            tv.setHighlightColor(Color.TRANSPARENT)
            // 这句一定要加上，TextView才会响应点击事件
            tv.movementMethod = LinkMovementMethod.getInstance()
            val spannableString = SpannableString(text)
            // The pattern has no regex metacharacters, so it matches the marker text literally,
            // and every occurrence becomes clickable.
            findSpannableString(spannableString, "<<隐私政策>>", View.OnClickListener {
                WebActivity.startActivity(context,"PrivacyPolicy")
            })
            tv.text = spannableString
        }

        /**
         * @Title findSpannableString
         * @Description 查找要点击的字符串和对应的段落，并设置点击事件
         * @param s
         * 要设置的字符串
         * @param regex
         * 要点击的字符串(Java 正则表达式)
         * @param listener
         */
        private fun findSpannableString(s: SpannableString, regex: String, listener: View.OnClickListener) {
            // 根据正则表达式提取出要点击的字符串的索引，matcher.start()表示起始索引，matcher.end()表示结束索引
            val matcher = Pattern.compile(regex).matcher(s)
            // Each match gets its own span over [start, end); with no match the text stays plain.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                // 点击的字符串的定义见"设置点击事件"
                s.setSpan(MyClickSpan(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
