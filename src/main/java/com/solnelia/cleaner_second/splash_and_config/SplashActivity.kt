/*
 * Drives app launch: onCreate records the first launch time, initializes ads and requests config,
 * and either config outcome calls next(). next() shows the Agree dialog until agree_privacy is
 * set, and its callback leads to the storage permission check. Every path then reaches startAd(),
 * which shows a splash ad when the config's ad flag is on, and finally opens MainActivity after a
 * delay and finishes this screen.
 */
package com.solnelia.cleaner_second.splash_and_config

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import com.solnelia.base.base.BaseActivity
import com.solnelia.base.tools.SharedPreferencesHelper
import com.solnelia.cleaner_second.MyCallBack
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.SimpleCallback
import com.solnelia.cleaner_second.ads.AdPlusUtil
import com.solnelia.cleaner_second.databinding.ActivitySplashBinding
import com.solnelia.cleaner_second.main.MainActivity
import com.selrorel.adplus.common.utils.ShareUtils

class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun setSteepTitle(): Boolean {
        return true
    }

    /**
     * Set to true at the end of every onResume and back to false in every onPause; onResume opens
     * MainActivity at once only when it finds this flag true.
     */
    private var canJumpImmediately = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFirstRun()
        AdPlusUtil.AdInit(this, true)
        // success and fail both continue to next(), so a failed config request still reaches the
        // consent and ad flow.
        InitConfig.setConfig(this,object: MyCallBack {
            override fun success() {
                next()
            }
            override fun fail() {
                next()
            }
        })
    }

    private fun setFirstRun() {
        // A missing value reads as -1, which is below 10, so the first launch stores the current
        // time in milliseconds; later launches read that large value and leave it.
        val long = ShareUtils.getLongValue(this, "first_run", -1)
        if(long<10){
            ShareUtils.setLongValue(this,"first_run",System.currentTimeMillis())
        }
    }

    fun next(){
        // versionCode holds the "v"-prefixed value Agree saves, or "1.0.0" when nothing has been
        // saved yet.
        val spHelper = SharedPreferencesHelper(this, "version")
        val string =spHelper.getSharedPreference("versionCode", "1.0.0") as String
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // Agree saves "v" + versionName, so once saved the value differs from versionName. Either
        // way the agree flag is read through ShareUtils, where Agree stores it, and the dialog
        // shows until it is set.
        if(string!=versionName){
            val show = !ShareUtils.getBooleanValue(this, "agree_privacy", false)
            if (show) {
                Agree.showDialog(this, object : SimpleCallback {
                    override fun callBack() {
                        checkPermission()
                    }

                })
            }else{
                startAd()
            }
        }else{
            if (!ShareUtils.getBooleanValue(this, "agree_privacy", false)) {
                Agree.showDialog(this, object : SimpleCallback {
                    override fun callBack() {
                        checkPermission()
                    }

                })
            }else{
                startAd()
            }
        }
    }

    private fun checkPermission() {
        val mPermissionsChecker = PermissionsChecker(this)
        val permission = arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 缺少权限时, 申请权限
        if (mPermissionsChecker.lacksPermissions(permission)){
            // The outcome arrives in onRequestPermissionsResult with request code 0.
            ActivityCompat.requestPermissions(this, permission, 0)
        } else {
            startAd()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Continues to the ad whatever the request code or grant results, so denied permissions do
        // not block launch.
        startAd()
    }

    private fun startAd() {
        // Config.INSTANCE.config.ad decides whether a splash ad is shown; a failed ad waits 2000
        // ms before leaving, and a dismissed one leaves at once.
        if(Config.INSTANCE.config.ad){
            AdPlusUtil.AdSplash(this,findViewById(R.id.ads_splash),findViewById(R.id.skip),object :AdPlusUtil.DefaultListener{
                override fun onAdFailed() {
                    startActivity(2000)
                }

                override fun onAdDismissed() {
                    startActivity(0)
                }
            })
        }else{
            startActivity(2000)
        }
    }

    /**
     * Overloads Activity.startActivity by taking a Long delay in milliseconds; the inner call with
     * an Intent is the platform method, and Handler() binds to the calling thread's looper.
     */
    private fun startActivity(time:Long) {
        Handler().postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, time)
    }

    override fun onPause() {
        super.onPause()
        canJumpImmediately = false
    }

    override fun onResume() {
        super.onResume()
        if (canJumpImmediately) {
            startActivity(0)
        }
        canJumpImmediately = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back keeps its default handling, while a HOME key event is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK ||keyCode == KeyEvent.KEYCODE_HOME ) {
            return if(keyCode == KeyEvent.KEYCODE_BACK){
                super.onKeyDown(keyCode, event)
            }else{
                true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
