// Stand-in for the GDT ad SDK: one express ad, a view holding the placeholder. Render reports
// success and exposure once; a tap reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandIn;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private boolean rendered;
    private boolean destroyed;

    /** What the ad holds; the placeholder is a picture ad (pattern 1). */
    public interface BoundData {
        int getAdPatternType();
    }

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        addView(StandIn.placeholder(context, () -> listener.onADClicked(this)));
    }

    public BoundData getBoundData() {
        return () -> 1;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void preloadVideo() {
        StandIn.later(() -> {
            if (mediaListener != null && !destroyed) {
                mediaListener.onVideoCached(this);
            }
        }, 0);
    }

    public void render() {
        if (rendered || destroyed) {
            return;
        }
        rendered = true;
        StandIn.later(() -> {
            if (!destroyed) {
                listener.onRenderSuccess(this);
                listener.onADExposure(this);
            }
        }, 0);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
