// Stand-in for the GDT ad SDK: an interstitial that shows the placeholder in a dialog and closes
// by itself after a short while (or when the dialog is dismissed).
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.VideoAdBase;

public class UnifiedInterstitialAD extends VideoAdBase {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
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
            loaded = true;
            listener.onADReceive();
            if (!destroyed) {
                listener.onVideoCached();
            }
        }, 0);
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void show() {
        open(activity);
    }

    public void showAsPopupWindow() {
        open(activity);
    }

    public void showAsPopupWindow(Activity activity) {
        open(activity);
    }

    public void showFullScreenAD(Activity activity) {
        open(activity);
    }

    /** One show per load; later show calls for the same load do nothing. */
    private void open(Activity activity) {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        Dialog shown = StandIn.dialog(activity, listener::onADClicked, () -> end(true));
        dialog = shown;
        listener.onADOpened();
        listener.onADExposure();
        StandIn.later(() -> {
            if (dialog == shown) {
                end(true);
            }
        }, StandIn.SHOW_MS);
    }

    private void end(boolean report) {
        if (dialog == null) {
            return;
        }
        Dialog d = dialog;
        dialog = null;
        d.dismiss();
        if (report) {
            listener.onADClosed();
        }
    }

    public void close() {
        end(false);
    }

    public void destroy() {
        destroyed = true;
        end(false);
    }
}
