// Stand-in for the GDT ad SDK: a reward video that shows the placeholder in a dialog and plays out
// by itself (reward, complete, close) after a short while.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class RewardVideoAD {
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;
    private boolean loaded;
    private Dialog dialog;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        StandIn.later(() -> {
            AdError error = StandIn.noAd(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        }, 0);
    }

    /** One show per load; dismissing the dialog before the end closes it without a reward. */
    public void showAD(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog shown = StandIn.dialog(activity, listener::onADClick, this::close);
        dialog = shown;
        listener.onADShow();
        listener.onADExpose();
        StandIn.later(() -> {
            if (dialog == shown) {
                listener.onReward();
                listener.onVideoComplete();
                close();
            }
        }, StandIn.SHOW_MS);
    }

    private void close() {
        if (dialog == null) {
            return;
        }
        Dialog d = dialog;
        dialog = null;
        d.dismiss();
        listener.onADClose();
    }
}
