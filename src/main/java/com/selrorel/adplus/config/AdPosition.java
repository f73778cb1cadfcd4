/*
 * One ad slot on one platform with a weight, built by Parser.parseAdPosition. Platform and slot
 * settings are attached later through setters and are transient, so Java serialization leaves them
 * out. getAppId, getAppKey and getParam read through them and throw NullPointerException until
 * they are set.
 */
package com.selrorel.adplus.config;

import com.selrorel.adplus.Position;

public class AdPosition implements Position {
    private Platform platform;
    private String posId;
    private int ratio;
    private transient PlatformCfg platformCfg;
    private transient AppPosCfg appPosCfg;

    public AdPosition(Platform platform, String posId, int ratio) {
        this.platform = platform;
        this.posId = posId;
        this.ratio = ratio;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getPosId() {
        return posId;
    }

    public int getRatio() {
        return ratio;
    }

    public void setPlatformCfg(PlatformCfg platformCfg) {
        this.platformCfg = platformCfg;
    }

    public void setAppPosCfg(AppPosCfg appPosCfg) {
        this.appPosCfg = appPosCfg;
    }

    public AppPosCfg getAppPosCfg() {
        return appPosCfg;
    }

    @Override
    public String getPlatformName() {
        return platform.name().toLowerCase();
    }

    public String getAppId() {
        return platformCfg.getAppId();
    }

    public String getAppKey() {
        return platformCfg.getAppKey();
    }

    /**
     * The cast is unchecked, so a stored value of the wrong type fails where the caller uses it as
     * T; only a missing key yields the default.
     */
    public <T> T getParam(String key, T defaultValue) {
        Object ret = appPosCfg.getParamValue(key);
        return ret != null ? (T) ret : defaultValue;
    }
}
