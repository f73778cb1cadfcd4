package com.solnelia.cleaner_second.splash_and_config

import com.solnelia.cleaner_second.MyCallBack
import com.solnelia.cleaner_second.net_api.ConfigBean
import io.reactivex.subscribers.DisposableSubscriber

/** Takes the app's own config: stores it in Config, then success(); an error calls fail(). */
class ConfigObserver(private val callBack: MyCallBack) : DisposableSubscriber<ConfigBean>() {
    override fun onNext(t: ConfigBean) {
        Config.INSTANCE.config = t
        Config.INSTANCE.ownConfig = true
        callBack.success()
    }

    override fun onError(t: Throwable) {
        callBack.fail()
    }

    override fun onComplete() {}
}
