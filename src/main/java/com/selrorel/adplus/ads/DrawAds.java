/*
 * Loads one CSJ draw-feed express ad (loadExpressDrawFeedAd) into a caller's container. The public
 * request clones the configured positions, and the private request picks one by weight through
 * AdDispatcher.process. Each error or empty result repeats the private request on the same
 * shrinking list. The singleton keeps a cancelled flag, a destroyCount snapshot per attempt and a
 * soft reference to the last rendered view, so destroy() stops pending fallbacks and later
 * results. Two per-position parameters, show_timer and show_close, set the view's timer and close
 * attributes.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.ads.view.CSJExpressView;
import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;

import java.lang.ref.SoftReference;
import java.util.List;

public class DrawAds implements AdHandler {
    private static final String TAG = DrawAds.class.getSimpleName();
    /**
     * Set by destroy() and cleared by the public request. While set, the private request returns
     * at once and the fallback chain ends.
     */
    private boolean cancelled = false;
    /**
     * Counts destroy() calls. Each load keeps the count it started with, and its callbacks drop
     * their results and stop the fallback once the count has moved on, even when a new request()
     * has cleared cancelled since.
     */
    private int destroyCount = 0;

    public static DrawAds getInstance()
    {
        return DrawAds.SingletonHolder.INSTANCE;
    }

    private Activity context;
    private List<AdPosition> list;
    private AdPosition position;
    private AdListener listener;
    /**
     * Set only once a CSJ view is built, and reset to null at each attempt. The referent may be
     * collected, so every use checks get().
     */
    private SoftReference<NativeAdView> view = null;
    public void request(Activity context, AppPos posId, ViewGroup adContainer, AdListener listener)
    {
        // Cleared first, so a destroy() from before this request does not block it.
        cancelled = false;
        AppPosCfg appPosCfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(posId);
        if(appPosCfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        // The clone is what the attempts consume, leaving the configured list whole for later
        // requests.
        request(context, appPosCfg, AdDispatcher.clone(appPosCfg.getPositionList()), adContainer, listener);
    }

    /**
     * 请求或递归请求广告,注意这里使用了会被释放的数据！！
     */
    private void request(Activity context, AppPosCfg appPosCfg, List<AdPosition> positionList, ViewGroup adContainer, AdListener listener)
    {
        if(cancelled)
        {
            return;
        }
        // Once reset, resume, pause and destroy no longer reach the view of an earlier attempt.
        view = null;
        // Null means no position is left or its platform has no config. Either way the chain ends
        // with one failure.
        AdPosition adPosition = AdDispatcher.process(positionList, appPosCfg);

        if(adPosition == null)
        {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        if(adPosition.getPlatform() == Platform.GDT)
        {

        }
        else if(adPosition.getPlatform() == Platform.CSJ)
        {
            requestCSJ(context, adPosition, positionList, adContainer, listener);
        }
    }

    private void requestCSJ(Activity context, AdPosition adPosition, List<AdPosition> positionList, ViewGroup adContainer, AdListener listener)
    {
        // Any nonzero value turns a flag on. Absent parameters give a timer value of 0 (off) and a
        // close value of 1 (on).
        Integer showTimer = adPosition.getParam("show_timer", 0);
        Integer showClose = adPosition.getParam("show_close", 1);

        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(adPosition);
        // Snapshot for this attempt. A mismatch in a callback means destroy() ran after this
        // attempt started.
        final int destroys = destroyCount;

        float expressViewWidth = Utils.px2dp(context, Utils.getScreenMetrics(context).widthPixels);

        // 如果有父组件 则已父组件为准
        if(adContainer != null && adContainer.getLayoutParams() != null)
        {
            expressViewWidth = expressViewWidth - Utils.px2dp(context, adContainer.getPaddingLeft()) - Utils.px2dp(context, adContainer.getPaddingRight());
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosition.getPosId()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(expressViewWidth, 0)//期望模板广告view的size,单位dp
                .build();

        TTAdSdk.getAdManager().createAdNative(context)
                .loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // An error moves on to the next position, as an empty result does.
                        android.util.Log.e(TAG, "onError: " + s );
                        // A destroy() since this attempt began drops the error and skips the
                        // fallback, even after a new request.
                        if(destroys != destroyCount)
                        {
                            return;
                        }
                        request(context, adPosition.getAppPosCfg(), positionList, adContainer, listener);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // 此时已经不是当前任务，直接放弃
                        if(destroys != destroyCount)
                        {
                            return;
                        }
                        // An empty result falls back to the next position in the same way as an
                        // error.
                        if(list == null || list.isEmpty())
                        {
                            Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                            request(context, adPosition.getAppPosCfg(), positionList, adContainer, listener);
                            return;
                        }

                        NativeAdView adView = new CSJExpressView(context);
                        // Applied before setAdData, from the parameters read when the attempt
                        // began.
                        adView.setAttribute(showTimer != 0, showClose != 0);
                        adView.setAdData(list.get(0));
                        adView.setAdViewListener(new NativeAdView.AdViewListener() {
                            @Override
                            public void onAdClick() {
                                Log.d(TAG, "CSJ onAdClick");
                                if(listener != null)
                                {
                                    listener.onAdClick(adPosition);
                                }
                            }

                            @Override
                            public void onAdFailed(String msg) {
                                // A render failure is only reported; no other position is tried.
                                Log.e(TAG, "CSJ onAdFailed msg:" + msg);
                                if(listener != null)
                                {
                                    listener.onAdFailed(adPosition, msg);
                                }
                            }

                            @Override
                            public void onAdDismissed() {
                                Log.d(TAG, "CSJ onAdDismissed");
                                // The dismissed ad's space is freed by emptying and hiding the
                                // container.
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.GONE);
                                if(listener != null)
                                {
                                    listener.onAdDismissed(adPosition);
                                }
                            }

                            @Override
                            public void onAdPrepared() {
                                Log.d(TAG, "CSJ onAdPrepared");
                                // The view gets a white background before it is added, replacing
                                // the container's previous content.
                                adView.setBackgroundColor(Color.WHITE);
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                adContainer.setVisibility(View.VISIBLE);
                                if(listener != null)
                                {
                                    listener.onAdPrepared(adPosition);
                                }
                            }

                            @Override
                            public void onExposured() {
                                // Exposure also reports onAdPrepared, so the listener may receive
                                // it twice for one ad.
                                Log.d(TAG, "CSJ onExposured");
                                if(listener != null)
                                {
                                    listener.onAdPrepared(adPosition);
                                }
                            }
                        });
                        // Stored before render, so destroy(), pause and resume reach the view
                        // during rendering.
                        view = new SoftReference<NativeAdView>(adView);
                        adView.render();
                    }
                });
    }
    @Override
    public void resume() {
        if(view != null && view.get() != null) {
            view.get().resume();
        }
    }

    @Override
    public void pause() {
        if(view != null && view.get() != null) {
            view.get().pause();
        }
    }

    @Override
    public void destroy() {
        cancelled = true;
        // The flag stops further fallbacks, and the count makes in-flight CSJ results be dropped.
        destroyCount++;

        if(view != null && view.get() != null) {
            view.get().destroy();
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialised, which happens
     * on the first getInstance call.
     */
    private static class SingletonHolder
    {
        static DrawAds INSTANCE = new DrawAds();
    }
}
