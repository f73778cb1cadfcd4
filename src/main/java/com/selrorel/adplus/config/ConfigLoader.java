/*
 * Runs as a background thread that fetches the ad configuration, parses it and hands it to a
 * listener. getConfigure downloads over HTTP when a network is available, or else falls back to
 * the last stored response. execute checks the response code and parses the response into an
 * AdConfig. It then stores the next refresh time and the encoded response before calling the
 * listener.
 */
package com.selrorel.adplus.config;

import android.content.Context;
import android.text.TextUtils;

import com.selrorel.adplus.AppPosParser;
import com.selrorel.adplus.common.utils.Codec;
import com.selrorel.adplus.common.utils.HttpUtils;
import com.selrorel.adplus.common.utils.ShareUtils;
import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.sdk.Constants;
import com.selrorel.adplus.sdk.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader extends Thread {

    private static final String TAG = ConfigLoader.class.getSimpleName();
    private AppPosParser parser;
    private Listener listener;
    private String code;
    private Context context;

    public ConfigLoader(Context context, AppPosParser parser, Listener listener, String code) {
        this.context = context;
        this.parser = parser;
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        execute(context);
    }

    private void execute(Context context) {
        try {
            String result = getConfigure(context);
            // With no download and no cache, the thread ends silently and the listener is never
            // called.
            if (TextUtils.isEmpty(result)) return;
            JSONObject object = new JSONObject(result);
            int errCode = object.optInt("code");
            JSONObject resultObj = object.getJSONObject("result");
            // Only code 2000 counts as success; a missing result object throws, which is logged
            // below.
            if (errCode == 2000 && resultObj != null) {
                AdConfig config = new AdConfig();
                // Parsing runs before anything is stored, so a response that fails to parse never
                // replaces the cache; a cached response that reaches here is stored again and
                // delivered like a fresh one.
                Parser.parseAdConfig(config, resultObj, parser);

                // With the default interval of 3600000 ms, this is one hour from now.
                long lastTime = config.getInterval() + System.currentTimeMillis();
                ShareUtils.setLongValue(context, Constants.SHARE_CFG_LASTTIME, lastTime);
                ShareUtils.setStringValue(context, Constants.SHARE_CONFIGURE, Codec.encode(result));

                // Runs on this loader thread, not on the thread that started it.
                listener.loadCompleted(config);
            }
        } catch (JSONException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * 获取配置
     */
    private String getConfigure(Context context) {
        long lastTime = ShareUtils.getLongValue(context, Constants.SHARE_CFG_LASTTIME, 0);
        String str = "";
        if (!TextUtils.isEmpty(str) && lastTime >= System.currentTimeMillis()
                || !Utils.isNetworkEnabled(context) || TextUtils.isEmpty(str = HttpUtils.getConfigure(context, code))) {
            // The decoded cache is used when the network is off or the download returns empty
            // text; HttpUtils is not called at all while the network is off.
            return TextUtils.isEmpty(str) ? Codec.decode(ShareUtils.getStringValue(context, Constants.SHARE_CONFIGURE, "")) : str;
        }
        return str;
    }

    public interface Listener {
        void loadCompleted(AdConfig config);
    }
}
