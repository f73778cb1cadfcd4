/*
 * Starts two config requests. The first goes to the remote service with this app's package name,
 * raw versionName, channel string, app key and 1, and its result goes to ConfigObserver and on to
 * the caller's MyCallBack. The second fetches the default config and is handled by
 * DefaultConfigObserver.
 */
package com.solnelia.cleaner_second.splash_and_config

import android.app.Activity
import com.solnelia.cleaner_second.MyCallBack
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.net_api.BeanApi
import com.solnelia.cleaner_second.net_api.ConfigInterface

class InitConfig {
    companion object {
        //远程配置文件+全局code
        fun setConfig(activity: Activity,myCallBack:MyCallBack) {
            val service2 = BeanApi.getsInstance().getService2(ConfigInterface::class.java)
            val packageName = activity.packageName
            val versionName =
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            val channel = activity.getString(R.string.channel)
            val flowable = service2.getConfig(packageName, versionName, channel, "YOUR_APP_KEY", 1)
            flowable.compose(BeanApi.getsInstance().applySchedulers(ConfigObserver(myCallBack)))

            //==================读取默认配置=========================
            val flowable2 = BeanApi.getsInstance().getService(ConfigInterface::class.java).getConfig(
                "YOUR_APP_KEY",
                1
            )
            // The code neither waits for nor orders the two requests, and only the first one
            // reports back to myCallBack.
            flowable2.compose(BeanApi.getsInstance().applySchedulers(DefaultConfigObserver()))
        }
    }

}
