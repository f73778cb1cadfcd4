/*
 * Fills one container with a single native ad for an app position, loading it through the GDT or
 * CSJ SDK chosen per position and falling back to another position at most once. The public
 * request looks up the position config. The first private request asks AdDispatcher for a
 * position, and requestGDT or requestCSJ starts the load. Their failure callbacks go to the
 * fallback request, which asks the dispatcher for a position other than the failed one. The loaded
 * view is held softly in view so that resume, pause and destroy reach it. One shared instance
 * serves all calls, so its cancel state and held view belong to whichever request ran last.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.ads.view.CSJExpressView;
import com.selrorel.adplus.ads.view.GDTNativeAdView;
import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

public class NativeAds implements AdHandler {
    private static final String TAG = NativeAds.class.getSimpleName();

    /**
     * Set by destroy and cleared by each public request. Every retry checks it, and load callbacks
     * check destroyCount, so after destroy no view is added and no further load starts.
     */
    private boolean cancelled = false;
    /**
     * Counts destroy() calls. Each load keeps the count it started with, and its callbacks drop
     * their results and stop the fallback once the count has moved on, even when a new request()
     * has cleared cancelled since.
     */
    private int destroyCount = 0;
    /**
     * Soft reference to the view shown last. Each private request sets it to null before it
     * dispatches, and resume, pause and destroy check both the reference and get() because either
     * may be empty.
     */
    private SoftReference<NativeAdView> view = null;

    /**
     * The holder class creates the single instance lazily, on the first getInstance() call.
     */
    private static class SingletonHolder {
        static NativeAds INSTANCE = new NativeAds();
    }

    public static NativeAds getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Starts a fresh load by clearing cancelled, so an earlier destroy no longer blocks retries.
     * When appPos has no config, it fails at once with a NullPosition. The listener must not be
     * null, because this method and the load paths call it without a check.
     */
    public void request(final Activity activity, AppPos appPos, final ViewGroup adContainer, final AdListener listener) {
        cancelled = false;
        AppPosCfg cfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(appPos);
        if (cfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        // The dispatcher works on the list returned by AdDispatcher.clone rather than on the
        // config's own list. That same list is passed through every retry of this request.
        List<AdPosition> positions = AdDispatcher.clone(cfg.getPositionList());
        request(activity, cfg, positions, adContainer, listener);
    }

    /**
     * Picks the first position through AdDispatcher.process and starts it with time 0, which means
     * the one fallback is still available. A position on any platform other than GDT or CSJ starts
     * nothing and calls no listener method.
     */
    private void request(final Activity activity, final AppPosCfg cfg, final List<AdPosition> list, final ViewGroup adContainer, final AdListener listener) {
        if (cancelled) return;
        view = null;
        final AdPosition position = AdDispatcher.process(list, cfg);
        if (position == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        int time = 0;
        if (position.getPlatform() == Platform.GDT) {
            requestGDT(activity, position, list, adContainer, listener, time);
        } else if (position.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, position, list, adContainer, listener, time);
        }
    }

    /**
     * Fallback path, entered from each failure callback with the time of the failed load. Example:
     * the first position fails with time 0, so this call passes the check, raises time to 1 and
     * loads the next position with it. If that load fails too, its callback reports the failure
     * and calls here with 1, which returns at once. At most two positions are tried per public
     * request.
     */
    private void request(final Activity activity, final AppPosCfg cfg, final List<AdPosition> list, final ViewGroup adContainer, final AdListener listener, final AdPosition position, int time) {
        if (cancelled) return;
        if (time >= 1) return;
        view = null;

        // Fall back once to another position
        time++;
        // Passing the failed position lets the dispatcher choose a different one. A null result
        // means no position is left, and it is reported as a NullPosition failure.
        AdPosition next = AdDispatcher.process(list, cfg, position);
        if (next == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // next is loaded through its own platform.
        if (next.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, next, list, adContainer, listener, time);
        } else if (next.getPlatform() == Platform.GDT) {
            requestGDT(activity, next, list, adContainer, listener, time);
        }
    }

    private void requestGDT(final Activity activity, final AdPosition position, final List<AdPosition> list, final ViewGroup adContainer, final AdListener listener, final int time) {
        // Per-position switches are read as integers, where nonzero means on. The timer defaults
        // to off, and the close button, progress and mute default to on.
        final Integer needTimer = position.getParam("show_timer", 0);
        final Integer showClose = position.getParam("show_close", 1);
        final Integer showProgress= position.getParam("show_progress", 1);
        final Integer mute = position.getParam("mute", 1);

        Log.d(TAG, "Start Request GDT ...");
        listener.onStartRequest(position);
        // Snapshot of destroyCount taken before the load. Each load callback compares it with the
        // current count.
        final int destroys = destroyCount;

        String appId = position.getAppId();
        String posId = position.getPosId();
        NativeADUnifiedListener adListener = new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                if (destroys != destroyCount) return;
                if (adList == null || adList.isEmpty()) {
                    Log.d(TAG, "GDT EmptyAdList! try next position...");
                    // An empty result counts as a failure. As with onNoAD, only the fallback's
                    // failure is told to the listener.
                    if (time == 1) listener.onAdFailed(position, "GDT EmptyAdList");
                    request(activity, position.getAppPosCfg(), list, adContainer, listener, position, time);
                    return;
                }

                // Only the first ad in the list is shown, which matches the single ad asked for by
                // loadData(1).
                GDTNativeAdView view = new GDTNativeAdView(activity, showProgress!=0, mute!=0);
                view.setAttribute(needTimer!=0, showClose!=0);
                view.setAdData(adList.get(0));
                view.setAdViewListener(new NativeAdView.AdViewListener() {
                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "GDT onAdClick");
                        if (listener != null) listener.onAdClick(position);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        Log.e(TAG, "GDT onAdFailed msg:" + msg);
                        if (listener != null) listener.onAdFailed(position, msg);
                        // A render failure is always reported, unlike a load failure, and then
                        // takes the same single fallback. When time is already 1, the fallback
                        // call returns without loading.
                        request(activity, position.getAppPosCfg(), list, adContainer, listener, position, time);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "GDT onAdDismissed");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        if (listener != null) listener.onAdDismissed(position);
                    }

                    @Override
                    public void onAdPrepared() {
                        Log.d(TAG, "GDT onAdPrepared");
                        if (listener != null) listener.onAdPrepared(position);
                    }

                    @Override
                    public void onExposured() {
                        // Exposure is also passed on as onAdPrepared, so the listener can get that
                        // call more than once for one ad.
                        Log.d(TAG, "GDT onExposured");
                        if (listener != null) listener.onAdPrepared(position);
                    }
                });

                // The GDT view replaces whatever the container held and is shown before render.
                // The soft reference is set before render, so a pause or destroy during rendering
                // reaches the view.
                adContainer.removeAllViews();
                adContainer.addView(view);
                adContainer.setVisibility(View.VISIBLE);
                NativeAds.this.view = new SoftReference<>(view);
                view.render();
            }

            @Override
            public void onNoAD(AdError adError) {
                // The message is built and logged before the destroy check. A late failure still
                // shows in the log but changes nothing else.
                String errMsg = String.format(Locale.getDefault(), "GDT onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
                Log.e(TAG, errMsg);
                if (destroys != destroyCount) return;
                if (time == 1) listener.onAdFailed(position, adError.getErrorMsg());
                request(activity, position.getAppPosCfg(), list, adContainer, listener, position, time);
            }
        };

        // Video and render settings are passed as given. loadData(1) asks for one ad, and the
        // result arrives in adListener.
        NativeUnifiedAD nativeAd = new NativeUnifiedAD(activity, appId, posId, adListener);
        nativeAd.setMaxVideoDuration(60);
        nativeAd.setMinVideoDuration(5);
        nativeAd.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
        nativeAd.setVideoPlayPolicy(1);
        nativeAd.setVideoADContainerRender(1);
        nativeAd.loadData(1);
    }

    private void requestCSJ(final Activity activity, final AdPosition position, final List<AdPosition> list, final ViewGroup adContainer, final AdListener listener, final int time) {
        final Integer needTimer = position.getParam("show_timer", 0);
        final Integer showClose = position.getParam("show_close", 1);

        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(position);
        final int destroys = destroyCount;

        // The accepted width is the screen width in dp, less the container's horizontal padding
        // when the container has layout params. Example: if px2dp gives 360 for the screen width
        // and 16 for each side's padding, the width is 360 - (16 + 16) = 328. The height is passed
        // as 0.
        DisplayMetrics metrics = Utils.getScreenMetrics(activity);
        float expressWidth = Utils.px2dp(activity, metrics.widthPixels);
        float expressHeight = 0;
        if (adContainer.getLayoutParams() != null) {
            expressWidth -= Utils.px2dp(activity, adContainer.getPaddingLeft()) + Utils.px2dp(activity, adContainer.getPaddingRight());
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.getPosId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String msg) {
                Log.e(TAG, "CSJ onError errorCode:" + i + " msg:" + msg);
                if (destroys != destroyCount) return;
                if (time == 1) listener.onAdFailed(position, msg);
                // Same rule as the GDT path: only a failure with time 1 is told to the listener,
                // and once time is 1 the fallback call ends the request.
                request(activity, position.getAppPosCfg(), list, adContainer, listener, position, time);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                if (destroys != destroyCount) return;
                if (adList == null || adList.isEmpty()) {
                    Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                    if (time == 1) listener.onAdFailed(position, "CSJ empty ads list");
                    request(activity, position.getAppPosCfg(), list, adContainer, listener, position, time);
                    return;
                }

                Log.d(TAG, "CSJ onNativeExpressAdLoad");
                final NativeAdView adView = new CSJExpressView(activity);
                adView.setAttribute(needTimer!=0, showClose!=0);
                adView.setAdData(adList.get(0));
                adView.setAdViewListener(new NativeAdView.AdViewListener() {
                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "CSJ onAdClick");
                        if (listener != null) listener.onAdClick(position);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        Log.e(TAG, "CSJ onAdFailed msg:" + msg);
                        if (listener != null) listener.onAdFailed(position, msg);
                        request(activity, position.getAppPosCfg(), list, adContainer, listener, position, time);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "CSJ onAdDismissed");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        if (listener != null) listener.onAdDismissed(position);
                    }

                    @Override
                    public void onAdPrepared() {
                        Log.d(TAG, "CSJ onAdPrepared");
                        // Unlike the GDT path, the CSJ view joins the container only here, so
                        // nothing is shown until the view reports itself ready.
                        adView.setBackgroundColor(Color.WHITE);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        if (listener != null) listener.onAdPrepared(position);
                    }

                    @Override
                    public void onExposured() {
                        Log.d(TAG, "CSJ onExposured");
                        if (listener != null) listener.onAdPrepared(position);
                    }
                });
                // The view is held before render, so pause, resume and destroy reach it before it
                // is prepared and shown.
                view = new SoftReference<>(adView);
                adView.render();
            }
        });
    }

    @Override
    public void resume() {
        // Both the reference and its target are checked, since view is null once a request starts
        // and the soft referent may have been cleared.
        if (view != null && view.get() != null) view.get().resume();
    }

    @Override
    public void pause() {
        if (view != null && view.get() != null) view.get().pause();
    }

    @Override
    public void destroy() {
        cancelled = true;
        destroyCount++;
        // The flags are set first, so callbacks that arrive after this drop their results. The
        // held view is destroyed, but it stays in the container and in the reference.
        if (view != null && view.get() != null) view.get().destroy();
    }
}
