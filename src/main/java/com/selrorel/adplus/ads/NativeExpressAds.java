/*
 * Loads one native express ad for an app position and shows it in the caller's container, using
 * the GDT or CSJ SDK according to the position AdDispatcher picks. The public request looks up the
 * position config, the first private request picks a position and dispatches it, and requestGDT or
 * requestCSJ loads it. On a load error or an empty result their callbacks call the fallback
 * request, which tries one more position and then stops. One shared instance holds the cancelled
 * flag, the destroy counter and a soft reference to the shown view, which resume, pause and
 * destroy forward to.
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
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.AdListener;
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

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

public class NativeExpressAds implements AdHandler {
    private static final String TAG = NativeExpressAds.class.getSimpleName();

    /**
     * Set by destroy() and cleared only by the public request; both private request methods return
     * at once while it is set, so no further position is dispatched after destroy() until the next
     * public request.
     */
    private boolean cancelled = false;
    /**
     * Counts destroy() calls. Each load keeps the count it started with, and its callbacks drop
     * their results and stop the fallback once the count has moved on, even when a new request()
     * has cleared cancelled since.
     */
    private int destroyCount = 0;

    /**
     * Points at the view of the latest loaded ad, or null from each dispatch until an ad arrives.
     * Being soft, it may also be cleared by the garbage collector, so every reader checks get()
     * before use.
     */
    private SoftReference<NativeAdView> view = null;

    /**
     * All callers share this one instance, so a second request replaces the view reference and the
     * cancelled state that the first one set.
     */
    public static NativeExpressAds getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loaded by the JVM on the first getInstance() call, so the instance is created lazily on
     * first use.
     */
    private static class SingletonHolder {
        static NativeExpressAds INSTANCE = new NativeExpressAds();
    }

    /**
     * Entry point for callers. The listener must be non-null, since failures and onStartRequest
     * reach it without a null check. The list from AdDispatcher.clone is passed to every attempt
     * this request makes.
     */
    public void request(final Activity activity, final AppPos pos, final ViewGroup adContainer, final AdListener listener) {
        // Lets a request after destroy() load again; callbacks from loads started before that
        // destroy() are still dropped through destroyCount.
        cancelled = false;
        AppPosCfg appPosCfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(pos);
        if (appPosCfg == null) {
            Log.e(TAG, "No AdPosCfg");
            // Reported with a NullPosition when the config has no entry for pos; no SDK is asked.
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        List<AdPosition> adPositionList = AdDispatcher.clone(appPosCfg.getPositionList());
        request(activity, appPosCfg, adPositionList, adContainer, listener);
    }

    /**
     * First attempt: starts the chosen position with time 0, which allows exactly one fallback
     * later.
     */
    private void request(final Activity activity, final AppPosCfg appPosCfg, final List<AdPosition> adPositionList,
                         final ViewGroup adContainer, final AdListener listener) {
        if (cancelled) {
            return;
        }
        // Drops the old view reference so resume, pause and destroy do not reach the previous ad
        // while the new one loads.
        view = null;
        AdPosition adPosition = AdDispatcher.process(adPositionList, appPosCfg);
        if (adPosition == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // A position whose platform is neither GDT nor CSJ starts no load and calls no listener
        // method.
        if (adPosition.getPlatform() == Platform.GDT) {
            requestGDT(activity, adPosition, adPositionList, adContainer, listener, 0);
        } else if (adPosition.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, adPosition, adPositionList, adContainer, listener, 0);
        }
    }

    /**
     * Fallback after the attempt on adPosition failed. Example: a first attempt with time 0 fails
     * silently and lands here with time 0, which passes the cap and loads the next position with
     * time 1; if that fails, its callback reports to the listener and lands here with time 1,
     * which returns at once.
     */
    private void request(final Activity activity, final AppPosCfg appPosCfg, final List<AdPosition> adPositionList,
                         final ViewGroup adContainer, final AdListener listener, final AdPosition adPosition, final int time) {
        if (cancelled) {
            return;
        }
        if (time >= 1) {
            return;
        }
        view = null;
        // The three-argument process gets the failed position so the dispatcher can choose the
        // next one relative to it.
        AdPosition newPosition = AdDispatcher.process(adPositionList, appPosCfg, adPosition);
        if (newPosition == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // The fallback loads newPosition through its own platform.
        if (newPosition.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, newPosition, adPositionList, adContainer, listener, time + 1);
        } else if (newPosition.getPlatform() == Platform.GDT) {
            requestGDT(activity, newPosition, adPositionList, adContainer, listener, time + 1);
        }
    }

    /**
     * Reads display flags from the position, loads one GDT ad, wraps it in a GDTExpressView and
     * puts it in the container; load errors and empty lists hand over to the fallback request with
     * the same time.
     */
    private void requestGDT(final Activity activity, final AdPosition adPosition, final List<AdPosition> adPositionList,
                            final ViewGroup adContainer, final AdListener listener, final int time) {
        // A flag counts as on when its value is nonzero; show_timer defaults to off, the others to
        // on.
        final Integer showTimerParam = adPosition.getParam("show_timer", 0);
        final Integer showCloseParam = adPosition.getParam("show_close", 1);
        final Integer showProgressParam = adPosition.getParam("show_progress", 1);
        final Integer muteParam = adPosition.getParam("mute", 1);
        Log.d(TAG, "Start Request GDT ...");
        listener.onStartRequest(adPosition);
        // Snapshot of destroyCount for this load; every result callback compares against it.
        final int destroys = destroyCount;
        // Requests full-width, auto-height ads; the listener below receives all GDT load and
        // lifecycle events for this one load.
        final NativeExpressAD mAdManager = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), adPosition.getAppId(), adPosition.getPosId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (destroys != destroyCount) {
                    return;
                }
                Log.d(TAG, "GDT onADLoaded");
                // An empty list moves to the fallback. As with onNoAD, only the fallback's
                // failure is told to the listener.
                if (list == null || list.isEmpty()) {
                    Log.d(TAG, "GDT EmptyAdList! try next position...");
                    // Only the second attempt (time 1) reports to the listener; a first-attempt
                    // empty list is silent.
                    if (time == 1) {
                        listener.onAdFailed(adPosition, "GDT EmptyAdList");
                    }
                    request(activity, adPosition.getAppPosCfg(), adPositionList, adContainer, listener, adPosition, time);
                    return;
                }
                // Only the first ad of the list is wrapped; any others are ignored.
                final GDTExpressView adView = new GDTExpressView(activity, showProgressParam != 0, muteParam != 0);
                adView.setAttribute(showTimerParam != 0, showCloseParam != 0);
                adView.setAdData(list.get(0));
                adView.setAdViewListener(new NativeAdView.AdViewListener() {
                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "GDT onAdClick");
                        if (listener != null) {
                            listener.onAdClick(adPosition);
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        Log.e(TAG, "GDT onAdFailed msg:" + msg);
                        if (listener != null) {
                            listener.onAdFailed(adPosition, msg);
                        }
                        request(activity, adPosition.getAppPosCfg(), adPositionList, adContainer, listener, adPosition, time);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "GDT onAdDismissed");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onAdDismissed(adPosition);
                        }
                    }

                    @Override
                    public void onAdPrepared() {
                        // onAdPrepared, onExposured and the SDK's onADExposure all forward as
                        // listener.onAdPrepared, so the listener can hear it more than once per
                        // ad.
                        Log.d(TAG, "GDT onAdPrepared");
                        if (listener != null) {
                            listener.onAdPrepared(adPosition);
                        }
                    }

                    @Override
                    public void onExposured() {
                        Log.d(TAG, "GDT onExposured");
                        if (listener != null) {
                            listener.onAdPrepared(adPosition);
                        }
                    }
                });
                // GDT views are added to the container before rendering, while CSJ views wait
                // until onAdPrepared.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                // Stored before render() so resume, pause and destroy reach the view while it
                // renders.
                view = new SoftReference<>(adView);
                adView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onADExposure");
                if (listener != null) {
                    listener.onAdPrepared(adPosition);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onADClicked");
                if (listener != null) {
                    listener.onAdClick(adPosition);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Closing empties and hides the container, the same as onAdDismissed from the
                // wrapped view.
                Log.d(TAG, "GDT onADClosed");
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAdDismissed(adPosition);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.d(TAG, "GDT onADCloseOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                // The message is built and logged before the destroy check, so errors are logged
                // even after destroy().
                String msg = String.format(Locale.getDefault(), "GDT onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
                Log.e(TAG, msg);
                // Nothing follows after destroy().
                if (destroys != destroyCount) {
                    return;
                }
                // A first-attempt failure stays silent and goes to the fallback. The listener
                // hears only when the fallback fails too.
                if (time == 1) {
                    listener.onAdFailed(adPosition, adError.getErrorMsg());
                }
                request(activity, adPosition.getAppPosCfg(), adPositionList, adContainer, listener, adPosition, time);
            }
        });
        // Video options are set before loadAD; video length is bounded to between 5 and 60.
        mAdManager.setVideoOption(NativeAdView.getGdtVideoOption(false, true));
        mAdManager.setMaxVideoDuration(60);
        mAdManager.setMinVideoDuration(5);
        mAdManager.setVideoPlayPolicy(1);
        // Asks the SDK for a single ad.
        mAdManager.loadAD(1);
    }

    /**
     * Same flow as requestGDT for the CSJ SDK, except that the ad width is computed from the
     * screen and the view joins the container only once it is prepared.
     */
    private void requestCSJ(final Activity activity, final AdPosition adPosition, final List<AdPosition> adPositionList,
                            final ViewGroup adContainer, final AdListener listener, final int time) {
        final Integer showTimerParam = adPosition.getParam("show_timer", 0);
        final Integer showCloseParam = adPosition.getParam("show_close", 1);
        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(adPosition);
        final int destroys = destroyCount;
        DisplayMetrics metrics = Utils.getScreenMetrics(activity);
        // Screen width minus 20 dp on each side, in dp. Example, if dp2px and px2dp scale by a
        // density of 3: 1080 px minus 2 × 60 px is 960 px, which is 320 dp.
        float screenWidth = Utils.px2dp(activity, metrics.widthPixels - (Utils.dp2px(activity, 20.0F) * 2.0F));
        // Container padding is subtracted only when the container already has layout params; with
        // 30 px padding on each side at density 3 the width above drops from 320 to 300 dp.
        if (adContainer.getLayoutParams() != null) {
            screenWidth = screenWidth - Utils.px2dp(activity, adContainer.getPaddingLeft()) - Utils.px2dp(activity, adContainer.getPaddingRight());
        }
        // One ad per load, with deep links allowed.
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(adPosition.getPosId()).setSupportDeepLink(true).setAdCount(1);
        // Passes the computed width and 0 for the height.
        builder.setExpressViewAcceptedSize(screenWidth, 0.0F);
        AdSlot adSlot = builder.build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "CSJ onError errorCode:" + i + " msg:" + s);
                // Logged even after destroy(), but nothing else runs then.
                if (destroys != destroyCount) {
                    return;
                }
                // As with GDT, only the fallback attempt's error reaches the listener.
                if (time == 1) {
                    listener.onAdFailed(adPosition, s);
                }
                request(activity, adPosition.getAppPosCfg(), adPositionList, adContainer, listener, adPosition, time);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (destroys != destroyCount) {
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                    if (time == 1) {
                        listener.onAdFailed(adPosition, "CSJ empty ads list");
                    }
                    request(activity, adPosition.getAppPosCfg(), adPositionList, adContainer, listener, adPosition, time);
                    return;
                }
                Log.d(TAG, "CSJ onNativeExpressAdLoad");
                // Only the first ad is used; the view gets only show_timer and show_close, with no
                // progress or mute flags.
                final CSJExpressView adView = new CSJExpressView(activity);
                adView.setAttribute(showTimerParam != 0, showCloseParam != 0);
                adView.setAdData(ads.get(0));
                adView.setAdViewListener(new NativeAdView.AdViewListener() {
                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "CSJ onAdClick");
                        if (listener != null) {
                            listener.onAdClick(adPosition);
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        Log.e(TAG, "CSJ onAdFailed msg:" + msg);
                        if (listener != null) {
                            listener.onAdFailed(adPosition, msg);
                        }
                        request(activity, adPosition.getAppPosCfg(), adPositionList, adContainer, listener, adPosition, time);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "CSJ onAdDismissed");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onAdDismissed(adPosition);
                        }
                    }

                    @Override
                    public void onAdPrepared() {
                        Log.d(TAG, "CSJ onAdPrepared");
                        // The view goes into the container here, on a white background, not right
                        // after loading.
                        adView.setBackgroundColor(Color.WHITE);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onAdPrepared(adPosition);
                        }
                    }

                    @Override
                    public void onExposured() {
                        Log.d(TAG, "CSJ onExposured");
                        if (listener != null) {
                            listener.onAdPrepared(adPosition);
                        }
                    }
                });
                // Stored before render() so destroy() can reach the view even before it is
                // prepared and added.
                view = new SoftReference<>(adView);
                adView.render();
            }
        });
    }

    @Override
    public void resume() {
        if (view != null && view.get() != null) {
            view.get().resume();
        }
    }

    @Override
    public void pause() {
        if (view != null && view.get() != null) {
            view.get().pause();
        }
    }

    @Override
    public void destroy() {
        cancelled = true;
        destroyCount++;
        if (view != null && view.get() != null) {
            view.get().destroy();
        }
    }
}
