// Stand-in for the GDT ad SDK: a banner view holding the placeholder.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        // The app id is kept but unused.
        addView(StandIn.placeholder(activity, listener::onADClicked));
    }

    public void loadAD() {
        StandIn.later(() -> {
            if (destroyed) {
                return;
            }
            AdError error = StandIn.noAd(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADReceive();
            // Exposure follows receipt on the next main-thread turn, whether or not the banner is
            // visible, unlike the SDK.
            StandIn.later(() -> {
                if (!destroyed) {
                    listener.onADExposure();
                }
            }, 0);
        }, 0);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
