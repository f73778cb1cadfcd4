// Stand-in for the GDT ad SDK: a splash ad that shows the placeholder, counts down and dismisses
// itself.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class SplashAD {
    private static final int TICKS = 3;
    private static final long TICK_MS = 1000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * This stub ignores fetchDelay; in the GDT SDK it caps how long the ad fetch may take.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        StandIn.later(() -> {
            AdError error = StandIn.noAd(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            View ad = StandIn.placeholder(activity, listener::onADClicked);
            container.addView(ad);
            listener.onADLoaded(System.currentTimeMillis() + TICKS * TICK_MS);
            listener.onADPresent();
            listener.onADExposure();
            tick(container, ad, TICKS);
        }, 0);
    }

    private void tick(ViewGroup container, View ad, int left) {
        if (left == 0) {
            container.removeView(ad);
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left * TICK_MS);
        StandIn.later(() -> tick(container, ad, left - 1), TICK_MS);
    }
}
