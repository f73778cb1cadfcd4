package com.solnelia.cleaner_second

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The last screen of a clean: says which clean ("source") is done. */
class CleanFinishActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.expert.cleaning.R.layout.activity_clean_finish2)
        findViewById<TextView>(R.id.tv_title).text =
            (intent.getStringExtra("source") ?: "") + " " + getString(R.string.clean_ok)
    }
}
