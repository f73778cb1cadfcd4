/*
 * Shows a banner ad in a caller's container from GDT (UnifiedBannerView) or CSJ (TTAdSdk express
 * banner). Positions are tried in weighted random order until one loads. The public request clones
 * the configured position list. Each failed load calls the private request again with that same
 * list, which AdDispatcher.process shrinks by one pick per call, until a load succeeds or no
 * position remains. The singleton instance keeps shared state across requests: the current GDT
 * banner, the current CSJ view, and the cancelled flag and destroyCount. destroy() sets the flag
 * and bumps the count to stop pending fallbacks.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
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

public class BannerAds implements AdHandler {
    private static final String TAG = BannerAds.class.getSimpleName();
    /**
     * The GDT banner of the latest GDT attempt. The next requestGDT destroys it, and onADClosed or
     * destroy() sets it to null.
     */
    private UnifiedBannerView gdtBannerView;
    /**
     * Set by destroy() and cleared by the public request. While set, the private request returns
     * at once, which ends any fallback chain.
     */
    private boolean cancelled = false;
    /**
     * Counts destroy() calls. Each load keeps the count it started with, and its callbacks drop
     * their results and stop the fallback once the count has moved on, even when a new request()
     * has cleared cancelled since.
     */
    private int destroyCount = 0;
    /**
     * Only CSJ views are stored here, so resume and pause reach a CSJ banner but not a GDT one.
     * The referent may be cleared by the garbage collector, so every use checks get() first.
     */
    private SoftReference<NativeAdView> view = null;
    private boolean isFirst = true;

    public static BannerAds getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
    public void request(Activity context, AppPos posId, ViewGroup adContainer, AdListener listener)
    {
        // Cleared first, or a destroy() from an earlier screen would make the private request
        // return before any attempt.
        cancelled = false;
        // The banner this request replaces is destroyed, as requestGDT does with a GDT banner.
        if(view != null && view.get() != null)
        {
            view.get().destroy();
        }
        // Without a config for posId, the listener gets a failure on a NullPosition and nothing is
        // loaded. listener must be non-null here, as it is called unchecked.
        AppPosCfg appPosCfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(posId);
        if(appPosCfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        // The clone is consumed by the fallback chain, so the configured list keeps all its
        // positions for the next request.
        request(context, posId, appPosCfg, AdDispatcher.clone(appPosCfg.getPositionList()), adContainer, listener);
    }

    /**
     * 请求或递归请求广告,注意这里使用了会被释放的数据！！
     */
    private void request(Activity context, AppPos posId, AppPosCfg appPosCfg, List<AdPosition> positionList, ViewGroup adContainer, AdListener listener)
    {
        // Runs again on every fallback, so a destroy() between attempts stops the chain before the
        // next pick.
        if(cancelled)
        {
            return;
        }
        // Null means the list is used up or the picked platform has no config. In either case the
        // chain ends with one failure callback.
        AdPosition adPosition = AdDispatcher.process(positionList, appPosCfg);

        if(adPosition == null)
        {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        if(adPosition.getPlatform() == Platform.GDT)
        {
            requestGDT(context, posId, adPosition, positionList, adContainer, listener);
        }
        else if(adPosition.getPlatform() == Platform.CSJ)
        {
            requestCSJ(context, posId, adPosition, positionList, adContainer, listener);
        }
    }

    /**
     * GDT广告请求
     */
    private void requestGDT(Activity context, AppPos posId, AdPosition adPosition, List<AdPosition> positionList, ViewGroup adContainer, AdListener listener)
    {
        // Only one GDT banner is kept, so the one from an earlier attempt or request is destroyed
        // before being replaced.
        if(gdtBannerView != null)
        {
            gdtBannerView.destroy();
        }

        Log.d(TAG, "Start Request GDT ...");
        // Called once per attempt, so in a fallback chain the listener sees one start for each
        // position tried.
        listener.onStartRequest(adPosition);

        gdtBannerView = new UnifiedBannerView(context, adPosition.getAppId(), adPosition.getPosId(), new UnifiedBannerADListener() {
            /**
             * 请求成功
             */
            @Override
            public void onADReceive() {
                Log.d(TAG, "GDT onADReceive");
                // The container is cleared before adding, so it holds only the received banner.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(gdtBannerView);
                if(listener != null)
                {
                    listener.onAdPrepared(adPosition);
                }
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "GDT onADExposure");
            }

            /**
             * 点击回调
             */
            @Override
            public void onADClicked() {
                Log.d(TAG, "gdt onADClicked");
                if(listener != null)
                {
                    listener.onAdClick(adPosition);
                }
            }

            /**
             * 关闭回调
             */
            @Override
            public void onADClosed() {
                // The field is set to null after destroying, so a later destroy() or requestGDT
                // does not destroy the same banner again.
                if(gdtBannerView != null)
                {
                    gdtBannerView.destroy();
                    gdtBannerView = null;
                }
                Log.d(TAG, "GDT onADClosed");
                if(listener != null)
                {
                    listener.onAdDismissed(adPosition);
                }
            }
            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "GDT onADLeftApplication");
            }

            /**
             * 失败回调
             */
            @Override
            public void onNoAD(AdError adError) {
               // Falls back through request using the same shrinking list and the AppPosCfg that
               // process stored on the position. This path has no destroyCount check; only the
               // cancelled check in request stops it.
               if(gdtBannerView != null)
               {
                   gdtBannerView.destroy();
               }
               Log.e(TAG, "GDT noAD msg:" + adError.getErrorMsg());

               request(context, posId, adPosition.getAppPosCfg(), positionList, adContainer, listener);
            }

            @Override
            public void onADOpenOverlay() {
                Log.d(TAG, "GDT onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.d(TAG, "GDT onADCloseOverlay");
            }
        });
        // Loading is asynchronous; the outcome arrives through the listener above.
        gdtBannerView.loadAD();
    }

    /**
     * 请求穿山甲广告
     */
    private void requestCSJ(Activity context, AppPos posId, AdPosition adPosition, List<AdPosition> positionList, ViewGroup adContainer, AdListener listener)
    {
        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(adPosition);
        // Snapshot of destroyCount for this attempt. The callbacks compare it to tell whether
        // destroy() ran after the load began.
        final int destroys = destroyCount;

        // The requested width starts from the full screen width, converted with Utils.px2dp.
        float expressViewWidth = Utils.px2dp(context, Utils.getScreenMetrics(context).widthPixels);

        // 如果有父组件 则已父组件为准
        if(adContainer.getLayoutParams() != null)
        {
            // Only the container's left and right padding is subtracted; its width and margins are
            // not read.
            expressViewWidth = expressViewWidth - Utils.px2dp(context, adContainer.getPaddingLeft()) - Utils.px2dp(context, adContainer.getPaddingRight());
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosition.getPosId()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(expressViewWidth, 0)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(350, 350)
                .build();
        // Loading is asynchronous; the results come back through this listener.
        TTAdSdk.getAdManager().createAdNative(context)
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    /**
                     * 失败回调
                     */
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "CSJ onError errorCode:" + i + " msg:" + s);
                        // A destroy() since this attempt began means no fallback, even if a new
                        // request has cleared cancelled.
                        if(destroys != destroyCount)
                        {
                            return;
                        }
                        request(context, posId, adPosition.getAppPosCfg(), positionList, adContainer, listener);
                    }

                    /**
                     * 加载成功
                     */
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // 此时已经不是当前任务，直接放弃
                        if(destroys != destroyCount)
                        {
                            return;
                        }
                        // An empty result is treated as a failure and moves on to the next
                        // position.
                        if(list == null || list.isEmpty())
                        {
                            Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                            request(context, posId, adPosition.getAppPosCfg(), positionList, adContainer, listener);
                            return;
                        }
                        Log.d(TAG, "CSJ onNativeExpressAdLoad");

                        // The slot asks for one ad, so only the first one in the list is used.
                        NativeAdView adView = new CSJExpressView(context);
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
                                // A render failure is passed to the caller and does not try other
                                // positions.
                                Log.e(TAG, "CSJ onAdFailed msg:" + msg);
                                if(listener != null)
                                {
                                    listener.onAdFailed(adPosition, msg);
                                }
                            }

                            @Override
                            public void onAdDismissed() {
                                Log.d(TAG, "CSJ onAdDismissed");
                                // The container is emptied and hidden, so it takes no space after
                                // the ad is dismissed.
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
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                adContainer.setVisibility(View.VISIBLE);
                                if(listener != null)
                                {
                                    listener.onAdPrepared(adPosition);
                                }
                            }

                            // Exposure also reports onAdPrepared, so the listener can receive it
                            // both after rendering and on exposure.
                            @Override
                            public void onExposured() {
                                Log.d(TAG, "CSJ onExposured");
                                if(listener != null)
                                {
                                    listener.onAdPrepared(adPosition);
                                }
                            }
                        });
                        // Stored before render, so destroy(), pause and resume reach the view even
                        // while it is still rendering.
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
        // The flag stops fallbacks that reach request; the count also drops CSJ results that are
        // already in flight.
        cancelled = true;
        destroyCount++;

        if(gdtBannerView != null)
        {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }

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
        static BannerAds INSTANCE = new BannerAds();
    }
}
