/*
 * Holds one parsed configuration: a refresh interval, an enabled flag, an app key string, a notify
 * URL, and two maps, one of per-platform credentials and one of per-app-position settings. Parser
 * fills it through the setters. Lookups return null when a map is unset or empty, or lacks the
 * key.
 */
package com.selrorel.adplus.config;

import com.selrorel.adplus.AppPos;

import java.util.Map;

public class AdConfig {
    /**
     * Milliseconds; ConfigLoader adds it to the current time to get the next refresh moment.
     */
    private long interval;
    /**
     * Starts true, so a config never passed through setEnabled counts as enabled.
     */
    private boolean enabled = true;
    private String umengAppKey;
    private String notifyUrl;
    private Map<Platform, PlatformCfg> platformList;
    private Map<AppPos, AppPosCfg> adPosList;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public void setUmengAppKey(String umengAppKey) {
        this.umengAppKey = umengAppKey;
    }

    public void setPlatformList(Map<Platform, PlatformCfg> platformList) {
        this.platformList = platformList;
    }

    public void setAdPosList(Map<AppPos, AppPosCfg> adPosList) {
        this.adPosList = adPosList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PlatformCfg getPlatformCfg(Platform platform) {
        return platformList == null || platformList.isEmpty() ? null : platformList.get(platform);
    }

    public AppPosCfg getAppPosByPosId(AppPos appPos) {
        return adPosList == null || adPosList.isEmpty() ? null : adPosList.get(appPos);
    }
}
