// Stand-in for the GDT ad SDK: loads the asked number of unified native ads.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.VideoAdBase;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD extends VideoAdBase {
    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;
    private String vastClassName;
    private int videoADContainerRender;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVastClassName(String className) {
        vastClassName = className;
    }

    public void setVideoADContainerRender(int render) {
        videoADContainerRender = render;
    }

    /**
     * Unlike the GDT SDK, which requests ads over the network, this stub builds count ads locally
     * and fails only for an empty position id.
     */
    public void loadData(int count) {
        StandIn.later(() -> {
            AdError error = StandIn.noAd(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeUnifiedADData(posId));
            }
            listener.onADLoaded(ads);
        }, 0);
    }
}
