// Stand-in for Umeng's UMConfigure (the Umeng SDK is not served here): keeps the app key it is initialised with.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static String appKey;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /** The app key of the last init, null before any. */
    public static String getAppKey() {
        return appKey;
    }
}
