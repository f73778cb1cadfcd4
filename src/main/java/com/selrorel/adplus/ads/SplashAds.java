/*
 * Shows a splash ad from GDT or CSJ for a configured app position, under one 5-second deadline.
 * The public request looks up the position config, starts the deadline timer and asks AdDispatcher
 * for a position. The loader for that platform then reports to the AdListener. When a first
 * attempt fails, the code asks the dispatcher for one replacement position, and a failed
 * replacement ends the chain. The cancelled flag and the timer are fields of the one shared
 * instance, so each new request resets them, and callbacks that check cancelled drop results
 * arriving after a timeout or destroy.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAds implements AdHandler {
    private static final String TAG = NativeAds.class.getSimpleName();

    /**
     * Set by the deadline task and by destroy. Both inner request methods and the GDT present and
     * CSJ load callbacks check it, so SDK results that arrive late are dropped. Each public
     * request and each cancelTimer call resets it to false.
     */
    private boolean cancelled = false;

    /**
     * Overall deadline in ms, from the public request until an ad is prepared or a failure is
     * reported. When it expires, the listener's onTimeout fires.
     */
    private static final int TIME_OUT = 5000;

    /**
     * Load timeout in ms passed to the CSJ loadSplashAd call. Being half of TIME_OUT, a CSJ
     * timeout on the first attempt still leaves roughly the other 2500 ms of the overall deadline
     * for the fallback.
     */
    private static final int AD_TIME_OUT = 2500;

    private Timer timer;

    private boolean isFirst = true;

    /**
     * The holder class is only loaded on the first call, so the single instance is created then.
     */
    public static SplashAds getInstance() {
        return SplashAds.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static SplashAds INSTANCE = new SplashAds();
    }

    /**
     * A missing config fails at once, without starting the deadline. Otherwise the timer starts
     * before the first dispatch, so it covers the whole chain, fallback included.
     */
    public void request(Activity activity, AppPos code, ViewGroup root, View skipView, TextView timerView, AdListener listener) {
        cancelled = false;
        AppPosCfg cfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(code);
        if (cfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        startTimer(listener);
        // The dispatcher picks from the list returned by AdDispatcher.clone, and that same list is
        // carried into the fallback step.
        List<AdPosition> list = AdDispatcher.clone(cfg.getPositionList());
        request(activity, cfg, list, root, skipView, timerView, listener);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // cancelTimer resets cancelled to false, so the flag has to be set after that call or
        // destroy would not block later callbacks.
        cancelTimer();
        cancelled = true;
    }

    /**
     * Called once the outcome is decided. Because it also clears cancelled, a later callback from
     * the same request is not stopped by the flag.
     */
    private void cancelTimer() {
        cancelled = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Replaces any deadline that is still running. The TimerTask runs on the Timer's own
     * background thread, so onTimeout reaches the listener off the calling thread. Setting
     * cancelled there makes later loads and presents get discarded.
     */
    private void startTimer(AdListener listener) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelled = true;
                listener.onTimeout();
            }
        }, TIME_OUT);
    }

    private void request(Activity activity, AppPosCfg cfg, List<AdPosition> list, ViewGroup root, View skipView, TextView textView, AdListener listener) {
        if (cancelled) {
            return;
        }
        // A null position means the config has nothing to try: the deadline stops and the failure
        // is reported. Platforms other than GDT and CSJ get no request and end in the timeout.
        AdPosition position = AdDispatcher.process(list, cfg);
        if (position == null) {
            cancelTimer();
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        if (position.getPlatform() == Platform.GDT) {
            requestGDT(activity, position, list, root, skipView, textView, listener, 0);
        } else if (position.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, position, list, root, skipView, textView, listener, 0);
        }
    }

    /**
     * Fallback step: after a failure, try one more position once. time counts
     * attempts, so time >= 1 means the fallback already ran and nothing more is tried.
     */
    private void request(Activity activity, AppPosCfg cfg, List<AdPosition> list, ViewGroup root, View skipView, TextView textView, AdListener listener, AdPosition position, int time) {
        if (cancelled) {
            return;
        }
        if (time >= 1) {
            return;
        }
        // Unlike the first pick, this dispatch call is also given the position that just failed.
        AdPosition newPosition = AdDispatcher.process(list, cfg, position);
        if (newPosition == null) {
            cancelTimer();
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        // The replacement loads through its own platform.
        if (newPosition.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, newPosition, list, root, skipView, textView, listener, 1);
        } else if (newPosition.getPlatform() == Platform.GDT) {
            requestGDT(activity, newPosition, list, root, skipView, textView, listener, 1);
        }
    }

    private void requestGDT(Activity activity, final AdPosition position, List<AdPosition> list, ViewGroup adContainer, View skipView, TextView timerView, final AdListener listener, final int time) {
        // Optional format string for the countdown text. Without it the tick callback leaves
        // timerView untouched.
        String skipTextParam = (String) position.getParam("skip_text", null);
        skipView.setVisibility(View.VISIBLE);
        Log.d(TAG, "Start Request GDT ...");
        listener.onStartRequest(position);
        // GDT loads and shows in one step: fetchAndShowIn below starts it, and the outcome arrives
        // only through this listener.
        SplashAD splashAd = new SplashAD(activity, position.getPosId(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.d(TAG, "GDT onADDismissed");
                if (listener != null) {
                    listener.onAdDismissed(position);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, "GDT noAD msg:" + adError.getErrorMsg());
                // The fallback runs first. On the fallback attempt (time == 1), request returns at
                // once, the deadline stops and the failure is reported below.
                SplashAds.this.request(activity, position.getAppPosCfg(), list, adContainer, skipView, timerView, listener, position, time);
                if (time == 1) {
                    cancelTimer();
                    listener.onAdFailed(position, adError.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
                // A present after the deadline has fired is dropped, because onTimeout has already
                // gone to the listener.
                if (cancelled) {
                    return;
                }
                Log.d(TAG, "GDT onADPresent");
                // Stopping the deadline here keeps onTimeout from firing while the ad is on
                // screen.
                cancelTimer();
                if (listener != null) {
                    listener.onAdPrepared(position);
                }
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "GDT onADClicked");
                if (listener != null) {
                    listener.onAdClick(position);
                }
            }

            @Override
            public void onADTick(long time) {
                Log.d(TAG, "GDT onADTick");
                if (timerView != null && Utils.isNotNullOrEmpty(skipTextParam)) {
                    // time is the remaining ms, shown in whole seconds rounded up: 2400 and 3000
                    // both display 3.
                    timerView.setText(String.format(skipTextParam, (int) Math.ceil(time / 1000.0)));
                }
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "GDT onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.d(TAG, "GDT onADLoaded");
            }
        }, 0);

        splashAd.fetchAndShowIn(adContainer);
    }

    private void requestCSJ(Activity activity, final AdPosition position, List<AdPosition> list, ViewGroup adContainer, View skipView, TextView timerView, final AdListener listener, final int time) {
        Log.d(TAG, "Start Request CSJ ...");
        listener.onStartRequest(position);
        // The screen size from Utils is used as the accepted image size for the CSJ creative.
        Point point = Utils.getScreenSize(activity);
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.getPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(point.x, point.y)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "CSJ onError errorCode:" + code + " msg:" + msg);
                // Only the fallback attempt stops the deadline and reports failure; a first-attempt
                // error moves silently to the next position.
                if (time == 1) {
                    cancelTimer();
                    listener.onAdFailed(position, msg);
                }
                // Example: the first attempt (time 0) errors, so the call below picks a new
                // position and calls requestCSJ with time 1. If that attempt also errors, the
                // failure is reported above and the call below returns, since time >= 1.
                SplashAds.this.request(activity, position.getAppPosCfg(), list, adContainer, skipView, timerView, listener, position, time);
            }

            @Override
            public void onTimeout() {
                Log.e(TAG, "CSJ onTimeout");
                // A load timeout goes straight to the fallback. On the fallback attempt that step
                // returns at once and reports no failure, so the overall deadline's onTimeout ends
                // the flow.
                SplashAds.this.request(activity, position.getAppPosCfg(), list, adContainer, skipView, timerView, listener, position, time);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (cancelled) {
                    return;
                }
                // The deadline is stopped after the null check, so a fallback started for a null
                // ad, or a null ad on the fallback attempt, still ends in the overall timeout.
                if (ad == null) {
                    Log.e(TAG, "CSJ onSplashAdLoad Get A NULL AD!");
                    SplashAds.this.request(activity, position.getAppPosCfg(), list, adContainer, skipView, timerView, listener, position, time);
                    return;
                }
                cancelTimer();
                Log.e(TAG, "CSJ onSplashAdLoad");
                if (listener != null) {
                    listener.onAdPrepared(position);
                }
                // The container is cleared first, so the CSJ splash view becomes its only child.
                adContainer.removeAllViews();
                //获取SplashView
                View view = ad.getSplashView();
                adContainer.addView(view);

                // These callbacks forward to the listener. onAdShow reports onAdPrepared again, so
                // a CSJ ad is prepared twice, and both a skip and a natural end count as a
                // dismissal.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "CSJ onADClicked");
                        if (listener != null) {
                            listener.onAdClick(position);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "CSJ onAdShow");
                        if (listener != null) {
                            listener.onAdPrepared(position);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "CSJ onAdSkip");
                        if (listener != null) {
                            listener.onAdDismissed(position);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "CSJ onAdTimeOver");
                        if (listener != null) {
                            listener.onAdDismissed(position);
                        }
                    }
                });
            }
        }, AD_TIME_OUT);
    }
}
