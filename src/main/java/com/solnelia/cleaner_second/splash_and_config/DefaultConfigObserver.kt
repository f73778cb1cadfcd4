package com.solnelia.cleaner_second.splash_and_config

import com.solnelia.cleaner_second.net_api.ConfigBean
import io.reactivex.subscribers.DisposableSubscriber

/** Takes the default config: Config's config until the app's own one has arrived. */
class DefaultConfigObserver : DisposableSubscriber<ConfigBean>() {
    override fun onNext(t: ConfigBean) {
        if (!Config.INSTANCE.ownConfig) {
            Config.INSTANCE.config = t
        }
    }

    override fun onError(t: Throwable) {}

    override fun onComplete() {}
}
