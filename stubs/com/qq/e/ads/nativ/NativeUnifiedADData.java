// Stand-in for the GDT ad SDK: one unified native ad, a picture ad (pattern 1) titled "AD" with no
// image. Binding it to views reports exposure; a tap on a bound view reports a click. A position id
// with "3img" gives three-image ads (pattern 3), one with "video" video ads (pattern 2), whose video
// fails to cache when the id has "nocache".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.StandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {
    public static final Map<String, Object> ext = new HashMap<>();

    private NativeADEventListener listener;
    private boolean destroyed;
    private final String posId;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public int getAdPatternType() {
        return posId.contains("3img") ? 3 : posId.contains("video") ? 2 : 1;
    }

    public String getTitle() {
        return "AD";
    }

    public String getDesc() {
        return "";
    }

    public String getImgUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public List<String> getImgList() {
        return getAdPatternType() == 3 ? Arrays.asList(null, null, null) : Collections.emptyList();
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
        for (View v : clickableViews) {
            if (v != null) {
                v.setOnClickListener(x -> {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                });
            }
        }
        StandIn.later(() -> {
            if (listener != null && !destroyed) {
                listener.onADExposed();
            }
        }, 0);
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener mediaListener) {
        mediaListener.onVideoStart();
        StandIn.later(() -> {
            if (!destroyed) {
                mediaListener.onVideoCompleted();
            }
        }, StandIn.SHOW_MS);
    }

    public void preloadVideo(VideoPreloadListener preloadListener) {
        if (posId.contains("nocache")) {
            StandIn.later(() -> preloadListener.onVideoCacheFailed(1, "video not cached"), 0);
        } else {
            StandIn.later(preloadListener::onVideoCached, 0);
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void resume() {
    }

    public void resumeVideo() {
    }

    public void pauseVideo() {
    }

    public void destroy() {
        destroyed = true;
    }
}
