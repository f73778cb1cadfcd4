/*
 * Loads a list of native ad views, up to a count given by the caller, for an app position. The
 * views go to an AdListListener rather than into a container. The public request looks up the
 * config, the private request asks AdDispatcher for the next position, and requestGDT or
 * requestCSJ loads it. Each load failure or empty result goes back to the private request, which
 * keeps asking the dispatcher until it returns null or the handler is cancelled. Views from the
 * latest load are kept in adViewList, so resume, pause and destroy reach each of them.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.AdListListener;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NativeAdsList implements AdHandler {
    private static final String TAG = NativeAdsList.class.getSimpleName();

    /**
     * Set by destroy and cleared by each public request. The private request checks it before each
     * dispatch, so after a destroy no further position is tried.
     */
    private boolean cancelled = false;
    /**
     * Counts destroy() calls. Each load keeps the count it started with, and its callbacks drop
     * their results and stop the fallback once the count has moved on, even when a new request()
     * has cleared cancelled since.
     */
    private int destroyCount = 0;
    /**
     * Views from the most recent successful load. The listener receives this same list object, so
     * a later load or destroy() clears the list the caller was given.
     */
    private List<NativeAdView> adViewList = new ArrayList<>();

    /**
     * The private constructor makes getInstance() the only way to reach the shared instance.
     */
    private NativeAdsList() {}

    private static class SingletonHolder {
        static NativeAdsList INSTANCE = new NativeAdsList();
    }

    public static NativeAdsList getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Clears cancelled, then fails at once with a NullPosition when appPos has no config. count is
     * passed unchanged to both SDKs as the number of ads to load.
     */
    public void request(final Activity activity, AppPos appPos, final int count, final AdListListener listener) {
        cancelled = false;
        AppPosCfg cfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(appPos);
        if (cfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        // The dispatcher steps through the list returned by AdDispatcher.clone on every retry of
        // this request.
        List<AdPosition> positions = AdDispatcher.clone(cfg.getPositionList());
        request(activity, cfg, positions, count, listener);
    }

    /**
     * Unlike the single-ad handler, there is no retry limit. Each call takes whatever position
     * AdDispatcher.process gives for the list and config, so the number of positions tried depends
     * on that method returning null. Load failures are not reported to the listener; only the
     * final null is, as a NullPosition failure. A platform other than GDT or CSJ ends the request
     * without any listener call.
     */
    private void request(final Activity activity, final AppPosCfg cfg, final List<AdPosition> list, final int count, final AdListListener listener) {
        if (cancelled) return;
        AdPosition position = AdDispatcher.process(list, cfg);
        if (position == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        if (position.getPlatform() == Platform.GDT) {
            requestGDT(activity, position, list, count, listener);
        } else if (position.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, position, list, count, listener);
        }
    }

    private void requestGDT(final Activity activity, final AdPosition position, final List<AdPosition> list, final int count, final AdListListener listener) {
        final Integer needTimer = position.getParam("show_timer", 0);
        final Integer showClose = position.getParam("show_close", 1);
        final Integer showProgress= position.getParam("show_progress", 1);
        final Integer mute = position.getParam("mute", 1);

        Log.d(TAG, "Start Request GDT ...");
        listener.onStartRequest(position);
        // Snapshot compared in the load callbacks, so results from before the latest destroy are
        // ignored.
        final int destroys = destroyCount;

        NativeUnifiedAD nativeAd = new NativeUnifiedAD(activity, position.getAppId(), position.getPosId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                if (destroys != destroyCount) return;
                if (adList == null || adList.isEmpty()) {
                    NativeAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
                    return;
                }

                List<NativeAdView> newViews = new ArrayList<>();
                adViewList.clear();
                adViewList.addAll(newViews);
                // Each returned ad becomes one view with its own listener. That listener passes
                // the view itself to the click, dismiss and exposure calls, so the caller can tell
                // the views apart. Render failures are reported but start no retry.
                for (NativeUnifiedADData item : adList) {
                    final GDTNativeAdView view = new GDTNativeAdView(activity, showProgress!=0, mute!=0);
                    view.setAttribute(needTimer!=0, showClose!=0);
                    view.setAdData(item);
                    view.setAdViewListener(new NativeAdView.AdViewListener() {
                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "GDT onAdClick");
                            if (listener != null) listener.onAdClick(position, view);
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            Log.e(TAG, "GDT onAdFailed msg:" + msg);
                            if (listener != null) listener.onAdFailed(position, msg);
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d(TAG, "GDT onAdDismissed");
                            if (listener != null) listener.onAdDismissed(position, view);
                        }

                        @Override
                        public void onAdPrepared() {
                            // Readiness is only logged. The listener learns of the views through
                            // onAdLoaded and of their display through onExposured.
                            Log.d(TAG, "GDT onAdPrepared");
                        }

                        @Override
                        public void onExposured() {
                            Log.d(TAG, "GDT onExposured");
                            if (listener != null) listener.onExposured(position, view);
                        }
                    });
                    adViewList.add(view);
                }

                // No view is rendered or added to a layout here. The views go to the listener as
                // built.
                listener.onAdLoaded(position, adViewList);
            }

            @Override
            public void onNoAD(AdError adError) {
                String errMsg = String.format(Locale.getDefault(), "GDT onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
                Log.e(TAG, errMsg);
                if (destroys != destroyCount) return;
                // Goes back to the dispatcher.
                NativeAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
            }
        });
        nativeAd.setMaxVideoDuration(60);
        nativeAd.setMinVideoDuration(5);
        nativeAd.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
        nativeAd.setVideoPlayPolicy(1);
        nativeAd.setVideoADContainerRender(1);
        // Asks for count ads. Each ad delivered to onADLoaded becomes a view.
        nativeAd.loadData(count);
    }

    private void requestCSJ(final Activity activity, final AdPosition position, final List<AdPosition> list, final int count, final AdListListener listener) {
        final Integer needTimer = position.getParam("show_timer", 0);
        final Integer showClose = position.getParam("show_close", 1);

        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(position);
        final int destroys = destroyCount;

        // The width is the full screen width in dp. No padding is taken off, since this path has
        // no container. The height of 0 is passed as given.
        DisplayMetrics metrics = Utils.getScreenMetrics(activity);
        float expressWidth = Utils.px2dp(activity, metrics.widthPixels);
        float expressHeight = 0;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.getPosId())
                .setSupportDeepLink(true)
                .setAdCount(count)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String msg) {
                Log.e(TAG, "CSJ onError errorCode:" + i + " msg:" + msg);
                // After a destroy, the retry is skipped. Otherwise the failure moves on to the
                // next position without telling the listener.
                if (destroys != destroyCount) return;
                NativeAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                if (destroys != destroyCount) return;
                if (adList == null || adList.isEmpty()) {
                    Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                    NativeAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
                    return;
                }

                Log.d(TAG, "CSJ onNativeExpressAdLoad");
                // Replaces the views of any earlier load in the shared list before the new ones
                // are built.
                adViewList.clear();
                for (TTNativeExpressAd item : adList) {
                    final NativeAdView adView = new CSJExpressView(activity);
                    adView.setAttribute(needTimer!=0, showClose!=0);
                    adView.setAdData(item);
                    adView.setAdViewListener(new NativeAdView.AdViewListener() {
                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "CSJ onAdClick");
                            listener.onAdClick(position, adView);
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            Log.e(TAG, "CSJ onAdFailed msg:" + msg);
                            listener.onAdFailed(position, msg);
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d(TAG, "CSJ onAdDismissed");
                            listener.onAdDismissed(position, adView);
                        }

                        @Override
                        public void onAdPrepared() {
                            Log.d(TAG, "CSJ onAdPrepared");
                        }

                        @Override
                        public void onExposured() {
                            Log.d(TAG, "CSJ onExposured");
                            listener.onExposured(position, adView);
                        }
                    });
                    adViewList.add(adView);
                }

                listener.onAdLoaded(position, adViewList);
            }
        });
    }

    @Override
    public void resume() {
        // Resumes each view from the latest load. An empty list makes this method and pause do
        // nothing.
        for (NativeAdView view : adViewList) { view.resume(); }
    }

    @Override
    public void pause() {
        for (NativeAdView view : adViewList) { view.pause(); }
    }

    @Override
    public void destroy() {
        // The flags are set first, so late callbacks drop their results. Each view is then
        // destroyed and the list emptied, which also empties the list the listener received.
        cancelled = true;
        destroyCount++;
        for (NativeAdView view : adViewList) { view.destroy(); }
        adViewList.clear();
    }
}
