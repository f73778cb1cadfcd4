/*
 * Sends one ad lifecycle event to the configured notify URL and, when Umeng is enabled, to Umeng
 * analytics. The work runs on the shared single-thread executor, so callers never wait on the
 * network. The report listeners call report for each callback. The notify URL comes from the
 * config loaded by AdPlusExecutor, and its placeholders are filled from the app ID, the app
 * position, the ad platform and position ID, the event code and the message.
 */
package com.selrorel.adplus.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.common.http.HttpClient;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.sdk.AdPlusExecutor;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {


    /**
     * Returns at once; all work, including reading the config, happens later on the executor
     * thread, so reports go out in the order they were submitted.
     */
    public static void report(Context con, AppPos pos, Position position, String e, String msg) {
        Executors.getExecutor().submit(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("mpos", pos.getValue());
            map.put("event", e);
            map.put("msg", msg);

            String reportUrl = AdPlusExecutor.getInstance().getConfig().getNotifyUrl();
            // An empty or unset notify URL ends the task here, so the Umeng event below is skipped
            // as well as the HTTP call.
            if (TextUtils.isEmpty(reportUrl)) {
                return;
            }
            // Placeholders are filled by plain text replacement. The message is URL-encoded, as an
            // error message may contain spaces or "&".
            reportUrl = reportUrl.replace("{appId}", AdPlusExecutor.getAppId())
                    .replace("{mpos}", pos.getValue());

            // Only AdPosition carries a platform and a position ID. Any other Position, or the
            // null passed on timeouts, leaves both placeholders blank and keeps both keys out of
            // the Umeng map.
            if (position instanceof AdPosition) {
                AdPosition pp = (AdPosition) position;
                map.put("provider", pp.getPlatform().toString());
                map.put("pos", pp.getPosId());
                reportUrl = reportUrl.replace("{provider}", pp.getPlatform().toString())
                        .replace("{pos}", pp.getPosId());
            } else {
                reportUrl = reportUrl.replace("{provider}", "")
                        .replace("{pos}", "");
            }
            reportUrl = reportUrl.replace("{event}", e)
                    .replace("{msg}", Uri.encode(msg));
            // The current time in milliseconds is appended as a t parameter, so each request URL
            // differs from the last.
            HttpClient.get(reportUrl + "&t=" + System.currentTimeMillis());

            // Umeng gets the same fields as a map under the event code, with the raw msg rather
            // than the encoded one.
            if (AdPlusExecutor.getInstance().isUmengEnabled()) {
                MobclickAgent.onEventObject(con, e, map);
            }
        });

    }
}
