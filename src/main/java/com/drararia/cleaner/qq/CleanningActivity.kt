/*
 * Plays a Lottie cleaning animation chosen by the "gif" extra. After three seconds it closes
 * itself and opens this package's CleanFinishActivity with the same source. The gif value is a
 * drawable id used only as a key that picks an asset folder and JSON pair.
 */
package com.drararia.cleaner.qq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.airbnb.lottie.LottieAnimationView
import com.expert.cleaning.R
import com.solnelia.cleaner_second.BaseActivity

class CleanningActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id matching neither branch leaves the view with whatever the layout gives it.
        when (gif) {
            R.drawable.cleanning -> {
                val view = findViewById<LottieAnimationView>(com.solnelia.cleaner_second.R.id.gif)
                // The images folder is set before the animation JSON so the bitmaps that the JSON
                // refers to load from wechat/images.
                view.setImageAssetsFolder("wechat/images")
                findViewById<LottieAnimationView>(com.solnelia.cleaner_second.R.id.gif).setAnimation("wechat/data.json")

            }
            R.drawable.qq_cleanning -> {
                val view = findViewById<LottieAnimationView>(com.solnelia.cleaner_second.R.id.gif)
                view.setImageAssetsFolder("qq/images")
                findViewById<LottieAnimationView>(com.solnelia.cleaner_second.R.id.gif).setAnimation("qq/data.json")

            }
        }
        val handler = Handler()
        handler.postDelayed(Runnable {
            finish()
            // finish only schedules teardown, so the next activity still starts. A missing source
            // is replaced so that start's non-null parameter accepts it.
            CleanFinishActivity.start(this@CleanningActivity, intent.getStringExtra("source") ?: "")
        }, 3000)
    }

    override fun getLayout(): Int {
        return R.layout.activity_cleanning
    }

    companion object {
        /**
         * The gif value should be R.drawable.cleanning or R.drawable.qq_cleanning for an animation
         * to be chosen.
         */
        fun start(context: Context, gif: Int, source: String) {
            val intent = Intent(context, CleanningActivity::class.java)
            intent.putExtra("gif", gif)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the intent on each access, and defaults to the QQ animation when absent.
     */
    val gif: Int
        get() = intent.getIntExtra("gif", R.drawable.qq_cleanning)
}
