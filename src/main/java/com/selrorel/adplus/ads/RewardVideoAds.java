/*
 * Loads and then immediately shows a rewarded video for one app position, trying the position's
 * platform entries through AdDispatcher until one loads. On GDT, GDTRewardVideoADListener shows
 * the ad in onADLoad, while on CSJ the ad is shown in onRewardVideoAdLoad after an interaction
 * listener is attached. Both platforms report exposure as onAdPrepared and, on close,
 * onAdDismissed, followed by onReward only if the reward was granted during playback. An error
 * from either platform calls the private request again with the same list. A single shared
 * instance holds the state of the last step, and destroy sets cancelled so that no further step
 * starts.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;

import java.util.List;
import java.util.Random;

/**
 * 激励视频广告
 */

public class RewardVideoAds implements AdHandler {
    private static final String TAG = NativeExpressAds.class.getSimpleName();

    private boolean cancelled = false;

    private boolean isFirst = true;

    /**
     * These four fields are overwritten by each fallback step with that step's activity, list,
     * listener and chosen position; position1 is stored even when it is null.
     */
    private List<AdPosition> list;

    private Activity context;

    private AdListener listener;

    private AdPosition position1;

    /**
     * The holder is initialised on the first getInstance call, so every caller shares one instance
     * and its cancelled flag.
     */
    private static class SingletonHolder{
        static RewardVideoAds INSTANCE = new RewardVideoAds();
    }

    public static RewardVideoAds getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Clearing cancelled lets the shared instance be reused after destroy. A missing config is
     * reported with a NullPosition, and no platform is contacted.
     */
    public void request(final Activity activity, AppPos positionId, final AdListener listener) {
        cancelled = false;

        AppPosCfg appPosCfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(positionId);
        if (appPosCfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        request(activity, appPosCfg, AdDispatcher.clone(appPosCfg.getPositionList()), listener);
    }

    /**
     * One fallback step. Once cancelled, it returns without any callback. A null from process ends
     * the chain with a NullPosition failure, and a platform other than GDT or CSJ ends it with no
     * callback.
     */
    private void request(final Activity activity, AppPosCfg config, final List<AdPosition> list, final AdListener listener) {
        if (cancelled) return;

        AdPosition position = AdDispatcher.process(list, config);
        this.context = activity;
        this.list = list;
        this.listener = listener;
        this.position1 = position;
        if (position == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }

        if (position.getPlatform() == Platform.GDT) {
            requestGDT(activity, position, list, listener);
        } else if (position.getPlatform() == Platform.CSJ) {
            requestCSJ(activity, position, list, listener);
        }
    }

    /**
     * A mute param of 0 (the default) is passed as true in the RewardVideoAD constructor's last
     * argument, and any nonzero value as false.
     */
    private void requestGDT(final Activity activity, final AdPosition position, final List<AdPosition> list, final AdListener listener) {
        final Integer muted = position.getParam("mute", 0);

        Log.d(TAG, "Start Request GDT ...");

        listener.onStartRequest(position);

        // The listener is created first because the constructor needs it. It gets the ad through
        // setRewardVideoAD before loadAD, because onADLoad calls showAD on that field.
        GDTRewardVideoADListener rewardVideoADListener = new GDTRewardVideoADListener(activity, position, list, listener);
        RewardVideoAD ad = new RewardVideoAD(activity, position.getAppId(), position.getPosId(), rewardVideoADListener, muted == 0);
        rewardVideoADListener.setRewardVideoAD(ad);
        ad.loadAD();
    }

    private void requestCSJ(final Activity activity, final AdPosition position, final List<AdPosition> list, final AdListener listener) {
        Log.d(TAG, "Start Request CSJ ...");

        listener.onStartRequest(position);

        String rewardName = position.getParam("reward_name", "");
        // Defaults are an empty reward name, a reward amount of 3 and orientation 1.
        Integer rewardAmount = position.getParam("reward_amount", 3);
        Integer orientation = position.getParam("orientation", 1);

        // 0 表示随机选择方向；1 保持不变，其余一律按 2 处理
        if (orientation == 0) {
            // nextInt(2) yields 0 or 1, so a random 1 or 2 is chosen. A configured 5, for example,
            // skips this and becomes 2 below.
            orientation = new Random().nextInt(2) + 1;
        }
        orientation = orientation == 1 ? orientation : Integer.valueOf(2);

        //初始化广告位
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.getPosId())
                .setSupportDeepLink(true)
                .setRewardName(rewardName)
                .setRewardAmount(rewardAmount)
                .setUserID(AdPlusExecutor.getUserId())
                .setOrientation(orientation)
                .build();

        //获取TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "CSJ onError errorCode:" + code + " msg:" + msg);
                // There is no load snapshot here; after destroy, the cancelled check in request
                // ends the chain.
                RewardVideoAds.this.request(activity, position.getAppPosCfg(), list, listener);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "CSJ onRewardVideoAdLoad");

                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener(){

                    // Kept per loaded ad, so a reward from one video is never reported for
                    // another.
                    private boolean rewarded = false;

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d(TAG, "CSJ onRewardVerify");
                        // Only a verified reward sets the flag, and a false verification leaves it
                        // as it was.
                        if (rewardVerify) {
                            rewarded = true;
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "CSJ onSkippedVideo");
                    }

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "CSJ onAdShow");
                        if (listener != null) {
                            listener.onAdPrepared(position);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "CSJ onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "CSJ onAdClose");
                        if (listener != null) {
                            listener.onAdDismissed(position);
                            // The reward is reported after dismissal and only on close; a video
                            // closed without a verified reward yields just onAdDismissed.
                            if (rewarded) {
                                listener.onReward(position);
                            }
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "CSJ onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "CSJ onVideoError");
                    }
                });

                ad.showRewardVideoAd(activity);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "CSJ onRewardVideoCached");
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // This stops further fallback steps and the GDT show in onADLoad, and lets the activity
        // and listener of the last request go.
        cancelled = true;
        context = null;
        listener = null;
    }

    /**
     * Each GDT load gets its own instance holding that step's activity, position, list and
     * AdListener, so its callbacks and its fallback use the values of the step that started the
     * load.
     */
    class GDTRewardVideoADListener implements RewardVideoADListener {

        private RewardVideoAD rewardVideoAD;
        private Activity activity;
        private AdPosition position;
        private List<AdPosition> list;
        private AdListener listener;
        /**
         * Set by onReward during playback and read in onADClose, so the reward is reported only
         * when the ad closes.
         */
        private boolean rewarded = false;

        public GDTRewardVideoADListener(Activity activity, AdPosition position, List<AdPosition> list, AdListener listener) {
            this.activity = activity;
            this.position = position;
            this.list = list;
            this.listener = listener;
        }

        public void setRewardVideoAD(RewardVideoAD ad) {
            this.rewardVideoAD = ad;
        }

        @Override
        public void onADLoad() {
            Log.d(TAG, "GDT onADLoaded");
            // A load that finishes after destroy is not shown.
            if (cancelled) return;

            rewardVideoAD.showAD(activity);
        }

        @Override
        public void onVideoCached() {
            Log.d(TAG, "GDT onVideoCached");
        }

        @Override
        public void onADShow() {
            Log.d(TAG, "GDT onADShow");
        }

        @Override
        public void onADExpose() {
            Log.d(TAG, "GDT onADExpose");
            if (listener != null) {
                listener.onAdPrepared(position);
            }
        }

        @Override
        public void onReward() {
            Log.d(TAG, "GDT onReward");
            rewarded = true;
        }

        @Override
        public void onADClick() {
            Log.d(TAG, "GDT onADClicked");
            if (listener != null) {
                listener.onAdClick(position);
            }
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "GDT onVideoComplete");
        }

        @Override
        public void onADClose() {
            Log.d(TAG, "GDT onADClose");
            if (listener != null) {
                listener.onAdDismissed(position);
                if (rewarded) {
                    // onReward follows onAdDismissed, the same order CSJ uses, so callers see the
                    // same sequence on both platforms.
                    listener.onReward(position);
                }
            }
        }

        @Override
        public void onError(AdError adError) {
            Log.e(TAG, "GDT onError msg:" + adError.getErrorMsg());

            // On error, the next position is tried with this load's list and listener; request
            // drops the step if destroy has set cancelled.
            RewardVideoAds.this.request(activity, position.getAppPosCfg(), list, listener);
        }
    }

}
