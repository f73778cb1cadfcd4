/*
 * Loads and shows one interstitial ad for an app position through the GDT or CSJ ad SDK, whichever
 * platform the chosen position names. A public request looks up the position config, AdDispatcher
 * picks a position, and requestGDT or requestCSJ loads it and reports start, prepared, click,
 * dismiss and failure to the caller's AdListener. On a failed load each platform's callback
 * re-enters the fallback request with its attempt counter, so a second position can be tried. The
 * cancelled flag is shared by all of this: every public request clears it and destroy sets it, and
 * it stops pending fallbacks and CSJ express loads.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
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
import java.util.Locale;
import java.util.Random;

/**
 * Interstitial handler that tries one position on GDT or CSJ and, if it fails, falls back once to
 * another position, loaded through its own platform. One shared instance holds the current GDT ad and the last CSJ
 * express ad, so a new GDT request replaces the previous one.
 */
public class InterstitialAds implements AdHandler {

    private final static String TAG = InterstitialAds.class.getSimpleName();
    /**
     * Current GDT ad. It is closed, destroyed and nulled before each new GDT request, on onNoAD
     * and on onADClosed, so at most one GDT ad is held at a time.
     */
    private UnifiedInterstitialAD gdtIAD;
    /**
     * Reset to false by every public request and set to true by destroy. The fallback request
     * methods and the CSJ express load callback check it and stop when it is set.
     */
    private boolean cancelled = false;
    /**
     * Last rendered CSJ express ad, kept softly so destroy can release it. The garbage collector
     * may clear it first, in which case destroy skips it.
     */
    private SoftReference<TTNativeExpressAd> csjView = null;
    /**
     * Values of the position's "style" parameter. A value of 0 means unset and is resolved
     * differently on each platform (see requestGDT and requestCSJ).
     */
    private final static int STYLE_NORMAL = 1;
    private final static int STYLE_POP = 2;
    private final static int STYLE_FULL_SCREEN = 3;
    private boolean isFirst = true;

    /**
     * The holder class is loaded only on the first call, so the single instance is created lazily
     * and shared by all callers.
     */
    public static InterstitialAds getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Entry point. With no config for posId it fails at once with a NullPosition. Otherwise it
     * clears cancelled and starts attempt 0.
     */
    public void request(final Activity activity, final AppPos posId, final AdListener listener) {
        cancelled = false;
        AdPlusExecutor executor = AdPlusExecutor.getInstance();
        final AppPosCfg appPosCfg = executor.getConfig().getAppPosByPosId(posId);
        if (appPosCfg == null) {
            Log.e(TAG, "No AdPosCfg posId:" + posId.getValue());
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // The same copied list object is passed through the first attempt and any fallback, so
        // whatever AdDispatcher.process does to it carries over from one attempt to the next.
        List<AdPosition> positionList = AdDispatcher.clone(appPosCfg.getPositionList());
        request(activity, appPosCfg, positionList, listener);
    }

    /**
     * First attempt. Unlike the fallback overload it has no attempt counter; it always starts the
     * chosen platform with time 0.
     */
    private void request(final Activity activity, final AppPosCfg appPosCfg, List<AdPosition> positionList, final AdListener listener) {

        if (cancelled) {
            return;
        }
        // A null result means the dispatcher found no usable position, which is reported as a
        // failure with a NullPosition.
        AdPosition adPosition = AdDispatcher.process(positionList, appPosCfg);
        if (adPosition == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // A position on any platform other than GDT or CSJ starts no load and sends no listener
        // callback.
        if (adPosition.getPlatform() == Platform.GDT) {
            requestGDT(activity, adPosition, positionList, listener, 0);
        } else if (adPosition.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, adPosition, positionList, listener, 0);
        }
    }

    /**
     * Fallback after a failed attempt. With time 0 it retries once on the next position with time
     * 1. With time 1 it returns, so one public request makes at most two attempts.
     */
    private void request(final Activity activity, final AppPosCfg appPosCfg, List<AdPosition> positionList, final AdListener listener, AdPosition curAdPosition, int time) {
        if (cancelled) {
            return;
        }
        if (time >= 1) {
            return;
        }
        // The failed position is handed to the dispatcher so it can choose the next one in the
        // list.
        AdPosition adPosition = AdDispatcher.process(positionList, appPosCfg, curAdPosition);
        if (adPosition == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // The replacement loads through its own platform.
        if (adPosition.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, adPosition, positionList, listener, 1);
        } else if (adPosition.getPlatform() == Platform.GDT) {
            requestGDT(activity, adPosition, positionList, listener, 1);
        }
    }


    /**
     * Loads a GDT interstitial. Display is driven by the listener callbacks according to the style
     * and show parameters, and a failure falls back through the request overload with the given
     * time.
     */
    private void requestGDT(final Activity activity, final AdPosition adPosition, final List<AdPosition> positionList, final AdListener listener, final int time) {

        // Releases the previous GDT ad before the field is reused, since the listeners below read
        // and clear the same field.
        if (gdtIAD != null) {
            gdtIAD.close();
            gdtIAD.destroy();
            gdtIAD = null;
        }

        int temp = adPosition.getParam("style", 0);
        // A style of 0 is picked at random: nextInt(3) gives 0 to 2, so the result is 1, 2 or 3
        // with equal chance. Any nonzero value is used as given.
        final int style = temp == 0 ? (new Random()).nextInt(3) + 1 : temp;
        // "show" picks when to display. With 1 the ad shows on onADReceive, with 2 on
        // onVideoCached: full screen through showFullScreenAD, normal and pop as a popup. With 0,
        // full screen shows on receive and the other styles after the video is cached.
        final int showEvent = adPosition.getParam("show", 1);
        // Both flags are ints in the config; setGdtVideoOption receives true for any nonzero
        // value.
        final int showProgress = adPosition.getParam("show_progress", 0);
        int mute = adPosition.getParam("mute", 0);

        Log.d(TAG, "Start Request GDT ...");
        // onStartRequest fires before the ad object is built, once for each attempt, so a fallback
        // reports a second start for the new position.
        listener.onStartRequest(adPosition);

        final String posId = adPosition.getPosId();
        UnifiedInterstitialADListener gdtListener = new UnifiedInterstitialADListener() {

            @Override
            public void onNoAD(AdError adError) {

                // Drops the failed ad so that a late onADReceive sees null and does nothing.
                if (gdtIAD != null) {
                    gdtIAD.close();
                    gdtIAD.destroy();
                    gdtIAD = null;
                }

                String errorMsg = String.format(Locale.getDefault(), "GDT onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
                Log.e(TAG, errorMsg);
                // Only the second attempt reports failure. On the first attempt the fallback call
                // below starts the next position instead, and the caller only hears of a failure
                // if no position is left.
                if (time == 1) {
                    listener.onAdFailed(adPosition, adError.getErrorMsg());
                }
                // At time 1 this call returns without doing anything, so the attempt chain ends
                // here.
                request(activity, adPosition.getAppPosCfg(), positionList, listener, adPosition, time);
            }

            @Override
            public void onADReceive() {

                // Returns without reporting when the ad was already cleared, for example by onNoAD
                // or onADClosed.
                if (gdtIAD == null) {
                    return;
                }
                Log.d(TAG, "GDT onADReceive showEvent:" + showEvent + " style:" + style);
                // onAdPrepared fires on receipt for every show setting, even when display waits
                // for onVideoCached.
                listener.onAdPrepared(adPosition);
                if (showEvent == 1) {
                    if (style != STYLE_FULL_SCREEN) {
                        gdtIAD.showAsPopupWindow();
                    } else {
                        gdtIAD.showFullScreenAD(activity);
                    }
                } else if (showEvent == 0 && style == STYLE_FULL_SCREEN) {
                    gdtIAD.showFullScreenAD(activity);
                }
            }

            /**
             * 视频素材缓存成功，可在此回调后进行广告展示
             */
            @Override
            public void onVideoCached() {
                Log.d(TAG, "gdt onVideoCached showEvent:" + showEvent + " style:" + style);
                if (showEvent == 2) {
                    if (style != STYLE_FULL_SCREEN) {
                        gdtIAD.showAsPopupWindow();
                    } else {
                        gdtIAD.showFullScreenAD(activity);
                    }
                } else if (showEvent == 0) {
                    // Example: with show 0, style 1 displays through show() and style 2 through
                    // showAsPopupWindow(activity).
                    if (style == STYLE_NORMAL || style == STYLE_POP) {
                        if (style == STYLE_NORMAL) {
                            gdtIAD.show();
                        } else {
                            gdtIAD.showAsPopupWindow(activity);
                        }
                    }
                }
            }

            @Override
            public void onADOpened() {
                Log.d(TAG, "GDT onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "GDT onADExposure");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "GDT onADClicked");
                listener.onAdClick(adPosition);
            }

            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "GDT onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                // Closing releases the ad and clears the field, so destroy has nothing left to
                // release for this ad.
                if (gdtIAD != null) {
                    gdtIAD.close();
                    gdtIAD.destroy();
                    gdtIAD = null;
                }
                Log.d(TAG, "GDT onADClosed");
                listener.onAdDismissed(adPosition);
            }
        };
        gdtIAD = new UnifiedInterstitialAD(activity, posId, gdtListener);
        setGdtVideoOption(gdtIAD, showProgress != 0, mute != 0);
        // Full-screen style loads with loadFullScreenAD, which is why it is displayed with
        // showFullScreenAD in the callbacks.
        if (style == STYLE_NORMAL || style == STYLE_POP) {
            gdtIAD.loadAD();
        } else {
            gdtIAD.loadFullScreenAD();
        }
    }

    /**
     * Unlike GDT, a style of 0 is not randomized here: any style other than 3, including 0, takes
     * the interaction express path.
     */
    private void requestCSJ(final Activity activity, final AdPosition adPosition, final List<AdPosition> positionList, final AdListener listener, final int time) {
        int style = adPosition.getParam("style", 0);
        if (style != STYLE_FULL_SCREEN) {
            requestCSJInteraction(activity, adPosition, positionList, listener, time);
        }
        else {
            requestCSJFullVideo(activity, adPosition, positionList, listener, time);
        }
    }

    /**
     * 请求广告
     */
    private void requestCSJInteraction(final Activity activity, final AdPosition adPosition, final List<AdPosition> positionList, final AdListener listener, final int time) {

        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(adPosition);

        //DisplayMetrics可获取屏幕宽()、高()等信息
        DisplayMetrics dm = Utils.getScreenMetrics(activity);
        //通过dp控制view的宽度
        final float expressViewWidth = Utils.px2dp(activity, dm.widthPixels) - 32f;

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(adPosition.getPosId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .build();
        //step5:请求广告
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "CSJ onError errorCode:" + code + " msg:" + message + " " + adPosition.getPosId());
                // The fallback is started before onAdFailed is reported. At time 1 the fallback
                // returns at once, so only the report has an effect.
                request(activity, adPosition.getAppPosCfg(), positionList, listener, adPosition, time);
                if (time == 1) {
                    listener.onAdFailed(adPosition, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An ad that arrives after destroy is dropped without rendering or reporting.
                if (cancelled) {
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    Log.e(TAG, "CSJ onNativeExpressAdLoad Get a empty ads list");
                    request(activity, adPosition.getAppPosCfg(), positionList, listener, adPosition, time);
                    if (time == 1) {
                        listener.onAdFailed(adPosition, "CSJ empty ads list");
                    }
                    return;
                }

                Log.d(TAG, "CSJ onNativeExpressAdLoad");
                // The slot asks for one ad, so only the first entry is used.
                final TTNativeExpressAd ttNativeExpressAd = ads.get(0);
                CSJExpressView.bindAdListener(activity, ttNativeExpressAd, new NativeAdView.AdViewListener() {
                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "CSJ onAdClick");
                        if (null != listener) {
                            listener.onAdClick(adPosition);
                        }
                    }

                    @Override
                    public void onAdFailed(String err) {
                        Log.e(TAG, "CSJ onAdFailed msg:" + err);
                        request(activity, adPosition.getAppPosCfg(), positionList, listener, adPosition, time);
                        if (time == 1 && null != listener) {
                            listener.onAdFailed(adPosition, err);
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "CSJ onAdDismissed");
                        if (null != listener) {
                            listener.onAdDismissed(adPosition);
                        }
                    }

                    @Override
                    public void onAdPrepared() {
                        Log.d(TAG, "CSJ onAdPrepared");
                        // The ad is shown only after rendering succeeds, which is why render is
                        // called after the listener is bound.
                        ttNativeExpressAd.showInteractionExpressAd(activity);
                    }

                    @Override
                    public void onExposured() {
                        Log.d(TAG, "CSJ onExposured");
                        if (null != listener) {
                            // The caller's onAdPrepared is sent on exposure, after the ad is
                            // already on screen, not when it loads.
                            listener.onAdPrepared(adPosition);
                        }
                    }
                });
                // Stored before render so destroy can reach this ad even while rendering is still
                // in progress.
                csjView = new SoftReference<>(ttNativeExpressAd);
                //调用render方法后sdk才会开始渲染view,需要在回调成功后渲染view
                ttNativeExpressAd.render();
            }
        });

    }

    /**
     * 加载全屏广告
     */
    private void requestCSJFullVideo(final Activity activity, final AdPosition adPosition, final List<AdPosition> positionList, final AdListener listener, final int time) {

        Log.d(TAG, "Start Request CSJ FullVideo ...");
        listener.onStartRequest(adPosition);

        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        int orientation = Utils.getOrientation(activity);
        // Any orientation other than landscape, including undefined, is requested as portrait.
        boolean isPortrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
        // 1 竖屏，2 横屏
        int screenOrientation = isPortrait ? 1 : 2;

        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosition.getPosId())
                .setSupportDeepLink(true)
                .setOrientation(screenOrientation)
                .build();
        //step5:请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "CSJ onError errorCode:" + code + " msg:" + message);
                // Same order as the express path: fall back first, then report failure only on the
                // second attempt.
                request(activity, adPosition.getAppPosCfg(), positionList, listener, adPosition, time);
                if (time == 1) {
                    listener.onAdFailed(adPosition, message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "CSJ onFullScreenVideoAdLoad");
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "CSJ onAdShow");
                        // For full-screen video the caller's onAdPrepared arrives when the ad is
                        // shown.
                        if (null != listener) {
                            listener.onAdPrepared(adPosition);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "CSJ onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "CSJ onAdClose");
                        if (null != listener) {
                            listener.onAdDismissed(adPosition);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "CSJ onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "CSJ onSkippedVideo");
                        // Skipping and closing both report onAdDismissed to the caller.
                        if (null != listener) {
                            listener.onAdDismissed(adPosition);
                        }
                    }
                });
                // The video is shown as soon as it loads, without waiting for
                // onFullScreenVideoCached.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG, "CSJ onFullScreenVideoCached");
            }
        });
    }

    /**
     * mute applies both to autoplay and to the detail page; showProgress sets the progress bar.
     */
    private static void setGdtVideoOption(UnifiedInterstitialAD iad, boolean showProgress, boolean mute) {

        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();

        // Autoplay is set to always, and the mute flag governs both autoplay and the detail page.
        VideoOption option1 = builder
                .setAutoPlayMuted(mute)
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setDetailPageMuted(mute)
                .setNeedProgressBar(showProgress)
                .build();

        iad.setVideoOption(option1);
        iad.setMinVideoDuration(50);
        iad.setMaxVideoDuration(60);
        iad.setVideoPlayPolicy(1);
    }

    /**
     * Does nothing; the ad state is not touched when the host activity pauses or resumes.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Setting cancelled stops pending fallbacks and drops CSJ express ads that arrive later. A
        // new public request clears the flag again.
        cancelled = true;
        if (gdtIAD != null) {
            gdtIAD.destroy();
        }
        // Only the last CSJ express ad is reachable here, and only while the soft reference still
        // holds it.
        if (csjView != null && csjView.get() != null) {
            csjView.get().destroy();
        }
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        static InterstitialAds INSTANCE = new InterstitialAds();
    }
}
