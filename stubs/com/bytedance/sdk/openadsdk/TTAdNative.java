// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only the members the ad code calls.
// Loads answer on the main thread with placeholder ads; an empty code id answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final int NO_AD = 20001;
    static final String NO_AD_MSG = "no ad";
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
    }

    /**
     * All four express kinds share one placeholder path here, so banner, draw-feed and interaction
     * ads look and behave alike, unlike the SDK.
     */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener) {
        post(() -> {
            // Only a null or empty code id fails; any other id gets placeholder ads at once, while
            // the real SDK asks its server and can answer with no fill.
            if (TextUtils.isEmpty(slot.codeId)) { listener.onError(NO_AD, NO_AD_MSG); return; }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) ads.add(new TTNativeExpressAd(context, slot));
            listener.onNativeExpressAdLoad(ads);
        }, 0);
    }

    /** The placeholder answers at once, so timeout is never reached. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) listener.onError(NO_AD, NO_AD_MSG);
            else listener.onSplashAdLoad(new TTSplashAd(context));
        }, 0);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) { listener.onError(NO_AD, NO_AD_MSG); return; }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            // The video counts as cached in the same main-thread turn as the load, with nothing
            // downloaded.
            listener.onRewardVideoCached();
        }, 0);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) { listener.onError(NO_AD, NO_AD_MSG); return; }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        }, 0);
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** The ad's view: one solid shape with the word "AD"; a tap calls click. */
    static TextView placeholder(Context context, View.OnClickListener click) {
        TextView v = new TextView(context);
        v.setText("AD");
        v.setTextSize(24);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF3F51B5);
        v.setGravity(Gravity.CENTER);
        v.setOnClickListener(click);
        return v;
    }
}
