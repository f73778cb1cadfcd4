/*
 * Loads feed-style express ads for one configured app position and hands them to an AdListListener
 * as NativeAdView wrappers. The public request looks up the position's config and starts a
 * fallback chain in which the private request takes the next platform position from
 * AdDispatcher.process and routes it to the GDT or CSJ loader. A loader calls the private request
 * again with the same list when its platform reports an error or returns no ads, so positions are
 * tried in turn until one loads or process returns null. One shared instance keeps the loaded
 * wrappers for resume, pause and destroy, while the cancelled flag and destroyCount keep loads
 * that finish after destroy from reaching the listener.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.AdListListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.ads.view.CSJExpressView;
import com.selrorel.adplus.ads.view.GDTExpressView;
import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 信息流广告
 */

public class NativeExpressAdsList implements AdHandler {
    private static final String TAG = NativeExpressAdsList.class.getSimpleName();

    /**
     * destroy() sets this and each public request() clears it. It is checked before each fallback
     * step, and the load callbacks check destroyCount, so after destroy no further position is
     * tried and no views reach the listener.
     */
    private boolean cancelled = false;
    /**
     * Counts destroy() calls. Each load keeps the count it started with, and its callbacks drop
     * their results and stop the fallback once the count has moved on, even when a new request()
     * has cleared cancelled since.
     */
    private int destroyCount = 0;

    /**
     * Wrappers from the latest CSJ load; this list object itself is handed to onAdLoaded, and it
     * is the only collection resume and pause walk, so GDT wrappers get neither call.
     */
    private List<NativeAdView> adViewList = new ArrayList<>();
    /**
     * Keyed by the GDT SDK view so that SDK callbacks, which carry only that view, can find the
     * wrapper the listener was given; values() of this map is what onAdLoaded receives.
     */
    private Map<NativeExpressADView, NativeAdView> gdtAdViewList = new HashMap<>();

    /**
     * Private so the holder's instance is the only one, which makes the fields below shared by
     * every caller.
     */
    private NativeExpressAdsList() {}

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates INSTANCE once even under concurrent first calls.
     */
    private static class SingletonHolder{
        static NativeExpressAdsList INSTANCE = new NativeExpressAdsList();
    }

    public static NativeExpressAdsList getInstance() {
        return NativeExpressAdsList.SingletonHolder.INSTANCE;
    }

    /**
     * Clearing cancelled lets the shared instance be reused after destroy. A missing config is
     * reported with a NullPosition, and no platform is contacted. count is passed on as the number
     * of ads each platform is asked for.
     */
    public void request(final Activity activity, AppPos positionId, final int count, final AdListListener listener) {
        cancelled = false;

        AppPosCfg appPosCfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(positionId);
        if (appPosCfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        // The list produced by AdDispatcher.clone is what every later fallback step of this
        // request receives and hands back to process.
        request(activity, appPosCfg, AdDispatcher.clone(appPosCfg.getPositionList()), count, listener);
    }

    /**
     * One fallback step. Once cancelled, it returns without any callback. A null from process ends
     * the chain with a NullPosition failure, and a platform other than GDT or CSJ ends it with no
     * callback at all.
     */
    private void request(final Activity activity, AppPosCfg config, final List<AdPosition> list, final int count, final AdListListener listener) {
        if (cancelled) return;

        AdPosition position = AdDispatcher.process(list, config);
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

    /**
     * Options come from position params where nonzero means on. With no params set, show_timer,
     * show_progress and mute are 0 and show_close is 1, so only the close button flag is true.
     */
    private void requestGDT(final Activity activity, final AdPosition position, final List<AdPosition> list, final int count, final AdListListener listener) {
        final Integer needTimer = position.getParam("show_timer", 0);
        final Integer showClose = position.getParam("show_close", 1);
        final Integer showProgress = position.getParam("show_progress", 0);
        final Integer muted = position.getParam("mute", 0);

        Log.d(TAG, "Start Request GDT ...");

        listener.onStartRequest(position);
        // The destroy count at the start of this load; callbacks compare against it to tell
        // whether destroy ran while the load was in flight.
        final int destroys = destroyCount;

        // FULL_WIDTH with AUTO_HEIGHT asks the SDK to lay each ad across the full width and size
        // its height to the content.
        NativeExpressAD ad = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), position.getAppId(), position.getPosId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                if (destroys != destroyCount) return;

                Log.d(TAG, "GDT onADLoaded");

                // An empty or null list is treated like an error: the next position of the same
                // list is tried.
                if (adList == null || adList.isEmpty()) {
                    Log.d(TAG, "GDT EmptyAdList! try next position...");
                    NativeExpressAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
                    return;
                }

                // Wrappers from an earlier GDT load are removed from the map here, not destroyed,
                // so SDK callbacks for their views stop being forwarded.
                gdtAdViewList.clear();

                for (NativeExpressADView adView : adList) {
                    final GDTExpressView gdtExpressView = new GDTExpressView(activity, showProgress != 0, muted != 0);
                    gdtExpressView.setAttribute(needTimer != 0, showClose != 0);
                    gdtExpressView.setAdData(adView);
                    // Events raised by the wrapper are forwarded with the wrapper itself, the same
                    // object the listener got in onAdLoaded.
                    gdtExpressView.setAdViewListener(new NativeAdView.AdViewListener() {
                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "GDT onAdClick");
                            listener.onAdClick(position, gdtExpressView);
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            Log.e(TAG, "GDT onAdFailed msg:" + msg);
                            listener.onAdFailed(position, msg);
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d(TAG, "GDT onAdDismissed");
                            listener.onAdDismissed(position, gdtExpressView);
                        }

                        @Override
                        public void onAdPrepared() {
                            Log.d(TAG, "GDT onAdPrepared");
                        }

                        @Override
                        public void onExposured() {
                            Log.d(TAG, "GDT onExposured");
                            listener.onExposured(position, gdtExpressView);
                        }
                    });
                    gdtAdViewList.put(adView, gdtExpressView);
                }

                // The live values() view is passed, so it reflects later clear or put calls on the
                // map.
                listener.onAdLoaded(position, gdtAdViewList.values());
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                Log.d(TAG, "GDT onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                Log.d(TAG, "GDT onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                Log.d(TAG, "GDT onADExposure");
                if (listener != null) {
                    // SDK views not in the map, such as those from an earlier load or after
                    // destroy, are ignored.
                    NativeAdView wrapper = gdtAdViewList.get(adView);
                    if (wrapper != null) {
                        listener.onExposured(position, wrapper);
                    }
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                Log.d(TAG, "GDT onADClicked");
                if (listener != null) {
                    NativeAdView wrapper = gdtAdViewList.get(adView);
                    if (wrapper != null) {
                        listener.onAdClick(position, wrapper);
                    }
                }
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                Log.d(TAG, "GDT onADClosed");
                if (listener != null) {
                    NativeAdView wrapper = gdtAdViewList.get(adView);
                    if (wrapper != null) {
                        listener.onAdDismissed(position, wrapper);
                    }
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                Log.d(TAG, "GDT onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
                Log.d(TAG, "GDT onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
                Log.d(TAG, "GDT onADCloseOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                // The error is logged before the stale check, so errors from loads overtaken by
                // destroy still appear in the log.
                String msg = String.format(Locale.getDefault(), "GDT onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
                Log.e(TAG, msg);
                // After a destroy, the fallback stops here, even if a new request has since reset
                // cancelled.
                if (destroys != destroyCount) return;
                NativeExpressAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
            }
        });

        // Video settings must be applied before loadAD so that they apply to this load.
        ad.setVideoOption(NativeAdView.getGdtVideoOption(false, true));
        ad.setMaxVideoDuration(60);
        ad.setMinVideoDuration(5);
        ad.setVideoPlayPolicy(1);
        // Asks GDT for count ads; results come back through onADLoaded or onNoAD above.
        ad.loadAD(count);
    }

    /**
     * CSJ loader; only show_timer and show_close are read here, with the same defaults and
     * nonzero-means-on rule as GDT.
     */
    private void requestCSJ(final Activity activity, final AdPosition position, final List<AdPosition> list, final int count, final AdListListener listener) {
        final Integer needTimer = position.getParam("show_timer", 0);
        final Integer showClose = position.getParam("show_close", 1);

        Log.d(TAG, "Start Request CSJ ...");

        listener.onStartRequest(position);
        final int destroys = destroyCount;

        DisplayMetrics displayMetrics = Utils.getScreenMetrics(activity);
        // The accepted width is the screen width converted from pixels to dp, and a height of 0 is
        // passed as the accepted height.
        float expressViewWidth = Utils.px2dp(activity, displayMetrics.widthPixels);
        float expressViewHeight = 0f;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.getPosId())
                .setSupportDeepLink(true)
                .setAdCount(count)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "CSJ onError errorCode:" + code + " msg:" + msg);
                if (destroys != destroyCount) return;
                NativeExpressAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                if (destroys != destroyCount) return;

                if (adList == null || adList.isEmpty()) {
                    Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                    NativeExpressAdsList.this.request(activity, position.getAppPosCfg(), list, count, listener);
                    return;
                }

                Log.d(TAG, "CSJ onNativeExpressAdLoad");

                // Earlier CSJ wrappers are dropped from the list without being destroyed, and the
                // listener's list from the previous load is emptied because it is this same
                // object.
                adViewList.clear();

                for (TTNativeExpressAd adView : adList) {
                    final CSJExpressView csjExpressView = new CSJExpressView(activity);
                    csjExpressView.setAttribute(needTimer != 0, showClose != 0);
                    csjExpressView.setAdData(adView);
                    csjExpressView.setAdViewListener(new NativeAdView.AdViewListener() {
                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "CSJ onAdClick");
                            listener.onAdClick(position, csjExpressView);
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            Log.e(TAG, "CSJ onAdFailed msg:" + msg);
                            listener.onAdFailed(position, msg);
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.d(TAG, "CSJ onAdDismissed");
                            listener.onAdDismissed(position, csjExpressView);
                        }

                        @Override
                        public void onAdPrepared() {
                            Log.d(TAG, "CSJ onAdPrepared");
                        }

                        @Override
                        public void onExposured() {
                            Log.d(TAG, "CSJ onExposured");
                            listener.onExposured(position, csjExpressView);
                        }
                    });
                    adViewList.add(csjExpressView);
                }

                // The list itself, not a new one, is passed, so destroy or the next CSJ load
                // clears what the listener received.
                listener.onAdLoaded(position, adViewList);
            }
        });
    }

    @Override
    public void resume() {
        // Only CSJ wrappers are resumed, and pause below follows the same rule.
        for (NativeAdView adView : adViewList) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        for (NativeAdView adView : adViewList) {
            adView.pause();
        }
    }

    @Override
    public void destroy() {
        // These are set first, so load callbacks that arrive later drop their results instead of
        // refilling the collections cleared below.
        cancelled = true;
        destroyCount++;

        // GDT wrappers are destroyed before the map is cleared, so each one is still reachable
        // when destroy is called on it.
        for (NativeAdView adView : gdtAdViewList.values()) {
            adView.destroy();
        }
        gdtAdViewList.clear();

        for (NativeAdView adView : adViewList) {
            adView.destroy();
        }
        adViewList.clear();
    }

}
