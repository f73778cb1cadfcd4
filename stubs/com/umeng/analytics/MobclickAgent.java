// Stand-in for Umeng analytics' MobclickAgent (the Umeng SDK is not served here): keeps the
// events and the resume/pause state it is told, in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO }

    private static final List<String> events = new ArrayList<>();
    private static boolean resumed;

    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> map) {
        events.add(eventId + " " + map.get("mpos"));
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /** The events received so far, each as "eventId mpos". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static boolean isResumed() {
        return resumed;
    }
}
