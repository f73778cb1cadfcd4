/*
 * Shows QQ cleaning details as four tabbed pages in a ViewPager, each a fragment for one garbage
 * category. Tab titles come from the Garbage singleton's qqGarbage directory list, looked up by
 * the same position as the page. start() passes a page index, and onCreate wraps it by the page
 * count to choose the first visible tab. The adapter builds fragments on demand, while the
 * offscreen limit keeps all four alive once created.
 */
package com.drararia.cleaner.qq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.expert.cleaning.R
import com.google.android.material.tabs.TabLayout
import com.drararia.cleaner.common.data.Garbage
import com.drararia.cleaner.qq.fragments.BaseFileFragment
import com.drararia.cleaner.qq.fragments.QQEmotionFragment
import com.drararia.cleaner.qq.fragments.QQPictureFragment
import com.drararia.cleaner.qq.fragments.QQReceiveFileFragment
import com.drararia.cleaner.qq.fragments.QQShortVideoFragment

class QqGarbageDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qq_detail)

        findViewById<TextView>(com.solnelia.cleaner_second.R.id.tv_title).text = getString(R.string.qq_clean)
        // With this behaviour only the visible fragment reaches RESUMED, and the others stop at
        // STARTED.
        findViewById<ViewPager>(com.solnelia.cleaner_second.R.id.viewpager).adapter =
            JFragmentAdapater(this, supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // A limit of 4 covers every other page, so all fragments stay attached and swiping does
        // not recreate them.
        findViewById<ViewPager>(com.solnelia.cleaner_second.R.id.viewpager).offscreenPageLimit = 4
        // This must come after the adapter is set, because the tabs are built from the adapter's
        // count and page titles.
        findViewById<TabLayout>(com.solnelia.cleaner_second.R.id.tab)
            .setupWithViewPager(findViewById<ViewPager>(com.solnelia.cleaner_second.R.id.viewpager))
        // Wraps the index into 0..3, so type 5 opens page 1, the pictures page.
        findViewById<ViewPager>(com.solnelia.cleaner_second.R.id.viewpager).currentItem =
            index % findViewById<ViewPager>(com.solnelia.cleaner_second.R.id.viewpager).adapter!!.count

    }

    val index: Int
        get() {
            return intent.getIntExtra("index", 0)
        }

    class JFragmentAdapater(
        val context: Context, fm: FragmentManager, behavior: Int
    ) : FragmentStatePagerAdapter(fm, behavior) {
        /**
         * The position order must match the order of dirGarbage, because getPageTitle uses the
         * same index. Every position above 2 gets the receive-file fragment.
         */
        override fun getItem(position: Int): BaseFileFragment {
            return when (position) {
                0 -> QQEmotionFragment()
                1 -> QQPictureFragment()
                2 -> QQShortVideoFragment()
                else -> QQReceiveFileFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The entry's name is used as a string resource id.
            return context.getString(Garbage.instance.qqGarbage.dirGarbage[position].name)
        }

        /**
         * This fixed count must stay in step with the getItem branches and the entries that
         * getPageTitle reads.
         */
        override fun getCount(): Int {
            return 4
        }
    }

    companion object {

        /**
         * type becomes the initial page index, which is taken modulo the page count.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, QqGarbageDetailActivity::class.java)
            intent.putExtra("index", type)
            context.startActivity(intent)
        }
    }
}
