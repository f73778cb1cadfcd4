/*
 * Holds fixed credentials for one ad platform: app id, app key and app name. They are built by
 * Parser.parsePlatformCfg, which defaults the key and name to empty strings.
 */
package com.selrorel.adplus.config;

public class PlatformCfg {
    private String appId;
    private String appKey;
    private String appName;

    public PlatformCfg(String appId, String appKey, String appName) {
        this.appId = appId;
        this.appKey = appKey;
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }
}
