/*
 * Shows a holding screen for two seconds, then opens the cleaner_second CleanFinishActivity,
 * forwards the "source" extra and closes itself. Callers use start() to supply that extra.
 */
package com.drararia.cleaner.qq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.expert.cleaning.R

class CleanFinishActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_finish2)
        Log.e("TAG", "onCreate: " )
        // Read before the delay, and forwarded unchanged even if it is null.
        val source = intent.getStringExtra("source")
        // Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate, so the callback runs on the UI thread.
        Handler().postDelayed({
            val intent = Intent()
            intent.setClass(
                this@CleanFinishActivity,
                com.solnelia.cleaner_second.CleanFinishActivity::class.java
            )
            intent.putExtra("source", source)
            startActivity(intent)
            // Finishing after the launch keeps this screen out of the back stack.
            finish()

        }, 2000)
    }

    companion object {
        fun start(context: Context, name: String) {
            val intent = Intent(context, CleanFinishActivity::class.java)
            intent.putExtra("source", name)
            context.startActivity(intent)
        }
    }
}
