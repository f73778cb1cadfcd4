package com.selrorel.adplus.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selrorel.adplus.common.http.HttpCallback;
import com.selrorel.adplus.common.http.HttpMethod;
import com.selrorel.adplus.common.http.Request;
import com.selrorel.adplus.common.http.Response;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;

import java.util.Iterator;

import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    public static String getConfigure(Context context, String projectCode) {
        return post(context, "http://api.sdk-config.example/v1/sdk/cfg",
                new JSONObject(), projectCode);
    }

    private static String post(Context context, String url, JSONObject data, String projectCode) {
        Log.d(TAG, "start request... " + url);
        JSONObject content = Utils.getDeviceInfo(context);
        try {
            data.put("appId", AdPlusExecutor.getAppId());
            data.put("projectCode", projectCode);
            Iterator<String> keys = data.keys();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                content.put(key, data.get(key));
            }
        } catch (Throwable ignored) {
        }
        String res = Codec.encode(content.toString());
        Log.d(TAG, "request content... " + res);
        res = post(context, url, res);
        if (!TextUtils.isEmpty(res)) {
            res = Codec.decode(res);
        }
        return res;
    }

    public static String post(Context context, String url, String content) {
        final String[] result = new String[1];
        try {
            final Request request = Request.newRequest(new Request.Builder().url(url).method(HttpMethod.POST)
                    .buff(content.getBytes("utf-8")), new HttpCallback() {
                @Override
                public void onComplete(Response response) {
                    try {
                        if (response.isSuccess()) {
                            result[0] = new String(response.getContent(), "utf-8");
                            Log.d(TAG,"request ok");
                        } else {
                            Log.e(TAG, "request failure! code:" + response.getCode() + " msg:" + response.getMessage());
                        }
                    } catch (Throwable error) {
                        Log.e(TAG, error);
                    }
                }

                @Override
                public void onError(Throwable err) {
                    Log.e(TAG, err);
                }
            });
            request.executeSync();
        } catch (Throwable error) {
            Log.e(TAG, error);
        }
        return result[0];
    }

}
