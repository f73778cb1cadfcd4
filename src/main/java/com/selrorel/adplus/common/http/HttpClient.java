package com.selrorel.adplus.common.http;

import com.selrorel.adplus.sdk.Log;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    public static final String CharSet = "utf-8";

    public static String post(final String url, String content) {
        final String[] result = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            final Request request = Request.newRequest(new Request.Builder().url(url).method(HttpMethod.POST)
                    .buff(content.getBytes(CharSet)), new HttpCallback() {
                @Override
                public void onComplete(Response response) {
                    try {
                        if (response.isSuccess()) {
                            result[0] = new String(response.getContent(), CharSet);
                        } else {
                            Log.e(TAG, "request failure! url:" + url + " code:" + response.getCode());
                        }
                    } catch (Throwable error) {
                        Log.e(TAG, error);
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void onError(Throwable err) {
                    Log.e(TAG, err);
                    latch.countDown();
                }

            });

            request.executeAsync();
            latch.await(5, TimeUnit.SECONDS);
        } catch (Throwable error) {
            Log.e(TAG, error);
        }
        return result[0];
    }

    public static String get(final String url) {
        return get(url, null);
    }

    public static String get(final String url, Map<String, String> headers) {
        final String[] result = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Request.Builder builder = new Request.Builder().url(url).method(HttpMethod.GET);
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.headers(key, headers.get(key));
            }
        }
        Request request = Request.newRequest(builder, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                try {
                    if (response.isSuccess()) {
                        result[0] = new String(response.getContent(), "UTF-8");
                    } else {
                        Log.e(TAG, "request failure! url:" + url + " code:" + response.getCode());
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e);
                } finally {
                    latch.countDown();
                }

            }

            @Override
            public void onError(Throwable err) {
                Log.e(TAG, err);
                latch.countDown();
            }
        });
        request.executeAsync();
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (Throwable error) {
            Log.e(TAG, error);
        }
        return result[0];
    }

}
