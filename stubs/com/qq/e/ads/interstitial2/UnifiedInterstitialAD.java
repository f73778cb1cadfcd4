// Stand-in for the GDT ad SDK: an interstitial that shows the placeholder in a dialog and closes
// by itself after a short while (or when the dialog is dismissed). A full-screen load shows only
// through showFullScreenAD, a regular load only through the other shows.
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
    private boolean fullScreen;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        load(false);
    }

    private void load(boolean full) {
        fullScreen = full;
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
        load(true);
    }

    public void show() {
        open(activity, false);
    }

    public void showAsPopupWindow() {
        open(activity, false);
    }

    public void showAsPopupWindow(Activity activity) {
        open(activity, false);
    }

    public void showFullScreenAD(Activity activity) {
        open(activity, true);
    }

    /** One show per load, in the load's kind; later show calls for the same load do nothing. */
    private void open(Activity activity, boolean full) {
        if (!loaded || destroyed || full != fullScreen) {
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
