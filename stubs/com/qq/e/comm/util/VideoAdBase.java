// Stand-in for the GDT ad SDK: the video settings the loaders keep.
package com.qq.e.comm.util;

import com.qq.e.ads.cfg.VideoOption;

public abstract class VideoAdBase {
    protected VideoOption videoOption;
    protected int minVideoDuration;
    protected int maxVideoDuration;
    protected int videoPlayPolicy;

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMinVideoDuration(int seconds) {
        minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    public void setVideoPlayPolicy(int policy) {
        videoPlayPolicy = policy;
    }
}
