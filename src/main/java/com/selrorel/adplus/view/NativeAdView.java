/*
 * Base FrameLayout for showing a third-party native ad, with subclasses supplying the data
 * binding, layout, countdown label and close view. render() draws through render(int) and then
 * either runs a countdown, after which the close view appears, or shows the close view at once;
 * clicking it reports onAdDismissed to the listener. render(AdRender) instead lets the caller
 * build the view from mPlatform and mAdData, and adds it unless destroy() has already run. Static
 * helpers build a video option set and find the Activity behind a Context.
 */
package com.selrorel.adplus.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.Log;

import java.util.Locale;

public abstract class NativeAdView extends FrameLayout {
    private static final String TAG = NativeAdView.class.getSimpleName();
    /**
     * In milliseconds; with the 1000 ms tick interval the label counts down in whole seconds.
     */
    protected static final int TIME_COUNT_DOWN = 6000; //倒计时
    /**
     * This class itself fires only onAdPrepared and onAdDismissed.
     */
    public interface AdViewListener {
        void onAdPrepared();
        void onAdDismissed();
        void onAdClick();
        void onAdFailed(String message);
        void onExposured();
    }

    protected boolean mNeedTimer;//是否需要计时器
    protected boolean mShowClose; //是否显示关闭按钮
    protected Platform mPlatform;//广告来源
    protected Object mAdData; // 三方平台广告数据
    protected AdViewListener mListener;
    private TimerCountDown mTimer;
    /**
     * Set by destroy(); once true, render(AdRender) refuses to add a view.
     */
    private boolean cancelled;

    public NativeAdView(Context context) {
        super(context);

        mNeedTimer = false;
        mShowClose = false;
        cancelled = false;
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mNeedTimer = false;
        mShowClose = false;
        cancelled = false;
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mNeedTimer = false;
        mShowClose = false;
        cancelled = false;
    }

    /**
     * Must be called before render(), since startTimer reads mNeedTimer at that moment.
     */
    public void setAttribute(boolean timer, boolean showclose) {
        mNeedTimer = timer;
        mShowClose = showclose;
    }

    public abstract void setAdData(Object adData);

    public void setAdViewListener(AdViewListener listener) {
        this.mListener = listener;
    }

    public void destroy(){
        // Stops pending ticks so no countdown callback touches the view after destruction.
        cancelTimer();
        cancelled = true;
    }

    public abstract void pause();

    public abstract void resume();

    public void recordImpression(){

    }

    protected void startTimer() {
        // Cancelling first keeps repeated render() calls from running two countdowns at once.
        cancelTimer();

        // The countdown needs both the flag and a label from the subclass; otherwise the close
        // view is shown immediately.
        if (mNeedTimer && getTextCountDown() != null) {
            if(getCloseView()!=null){
                // Hidden so the ad cannot be closed before the countdown ends.
                getCloseView().setVisibility(View.GONE);
            }

            mTimer = new TimerCountDown(this, TIME_COUNT_DOWN, 1000);
            mTimer.start();
        } else {
            bindCloseButton();
        }
    }

    protected void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void finishAD() {
        if (mListener != null) {
            mListener.onAdDismissed();
        }
    }

    private void onTick(long millisUntilFinished) {
        if (getTextCountDown() != null) {
            getTextCountDown().setVisibility(View.VISIBLE);
            // Integer division truncates, so 5400 ms remaining shows "5 s".
            getTextCountDown().setText(String.format(Locale.getDefault(), "%d s", millisUntilFinished / 1000));
        }
    }

    private void onFinish() {
        // mTimer may be null when reached through bindCloseButton without a countdown.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (getTextCountDown() != null) {
            getTextCountDown().setVisibility(View.GONE);
        }

        if (getCloseView() != null) {
            getCloseView().setVisibility(View.VISIBLE);
            // The close click is the only place this class triggers dismissal.
            getCloseView().setOnClickListener(v -> finishAD());
        }
    }

    protected abstract TextView getTextCountDown();

    protected abstract View getCloseView();

    /**
     * By default the close view is shown and wired immediately; subclasses may override.
     */
    protected void bindCloseButton() {
        onFinish();
    }

    public abstract void render(int layout);

    /**
     * 渲染显示广告
     */
    public void render() {
        // The 0 layout argument is interpreted by the subclass's render(int).
        render(0);
        startTimer();
    }

    /**
     * 渲染显示广告
     */
    public void render(AdRender adRender) {
        if (cancelled) {
            Log.e(TAG, "ad was cancelled!");
            return;
        }

        // A null result leaves the layout unchanged and fires no callback.
        View view = adRender.execute(mPlatform, mAdData);

        if (view != null) {
            if (mListener != null) {
                // The listener hears of the ad before its view is attached.
                mListener.onAdPrepared();
            }

            addView(view);
        }
    }

    protected abstract boolean isVideoAd();


    /**
     * 广告倒计时
     */
    class TimerCountDown extends CountDownTimer {
        /**
         * The enclosing view is held explicitly and each timer callback is forwarded to its
         * private onTick and onFinish.
         */
        private NativeAdView view;

        public TimerCountDown(NativeAdView view, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.view = view;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            view.onTick(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            view.onFinish();
        }
    }

    public interface AdRender {
        View execute(Platform platform, Object adData);
    }

    /**
     * Autoplay is always on, the detail page plays with sound, no cover image is shown and user
     * control is off; only muted autoplay and the progress bar are chosen by the caller.
     */
    public static VideoOption getGdtVideoOption(boolean autoPlayMuted, boolean progressBar){
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
        builder.setAutoPlayMuted(autoPlayMuted);
        builder.setDetailPageMuted(false);
        builder.setNeedCoverImage(false);
        builder.setNeedProgressBar(progressBar); //是否需要进度条
        builder.setEnableDetailPage(true);
        builder.setEnableUserControl(false);

        return builder.build();
    }

    public static Activity getActivityByContext(Context context) {
        // Peels ContextWrapper layers until an Activity appears; returns null when the chain ends
        // in a non-wrapper such as an application base context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }
}
