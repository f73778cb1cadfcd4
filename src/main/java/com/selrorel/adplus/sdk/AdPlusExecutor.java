/*
 * Entry point of the ad SDK and a process-wide singleton. The static setters for app ID, user ID
 * and channel should run before init, which stores the context and starts a ConfigLoader. When
 * loading completes, AdPlusInitListener initialises the GDT and CSJ SDKs for the platforms present
 * in the config, then Umeng, and only then stores the config. Each request method refuses to run
 * until that config exists and is enabled. It then hands the request to the matching handler
 * singleton with a reporting listener and records the handler so that resume, pause and destroy
 * reach it.
 */
package com.selrorel.adplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.selrorel.adplus.AdListListener;
import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.AppPosParser;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.ads.AdHandler;
import com.selrorel.adplus.ads.BannerAds;
import com.selrorel.adplus.ads.DrawAds;
import com.selrorel.adplus.ads.InterstitialAds;
import com.selrorel.adplus.ads.NativeAds;
import com.selrorel.adplus.ads.NativeAdsList;
import com.selrorel.adplus.ads.NativeExpressAds;
import com.selrorel.adplus.ads.NativeExpressAdsList;
import com.selrorel.adplus.ads.RewardVideoAds;
import com.selrorel.adplus.ads.SplashAds;
import com.selrorel.adplus.ads.TemplateAds;
import com.selrorel.adplus.config.AdConfig;
import com.selrorel.adplus.config.ConfigLoader;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.config.PlatformCfg;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AdPlusExecutor implements AdHandler {

    private static final String TAG = AdPlusExecutor.class.getSimpleName();

    /**
     * Set by init and used by platform initialisation and by the Umeng lifecycle calls in resume
     * and pause; it stays null until init runs.
     */
    protected static Context context;

    private static String appId = "";
    private static String userId = "";
    /**
     * Passed to GDT as its channel in initGDT; 999 is used unless setChannelId runs before the
     * config finishes loading.
     */
    private static int channelId = 999;

    /**
     * Null until loading completes; the request methods take null to mean not initialised.
     */
    private AdConfig config;

    /**
     * Set by initUMeng only when an app key is configured; EventReporter reads it to decide
     * whether to send Umeng events.
     */
    private boolean umengEnabled = false;

    /**
     * Handlers added by each request, in order; resume, pause and destroy iterate over it.
     */
    private List<AdHandler> adHandlerList = new ArrayList<>();

    public static void setChannelId(int channelId) {
        AdPlusExecutor.channelId = channelId;
    }

    public static void setDebug(boolean flag) {
        Log.showLog = flag;
    }

    public static void setUserId(String userId) {
        AdPlusExecutor.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setAppId(String appId) {
        AdPlusExecutor.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns before the config is loaded. Requests made in between fail, except splash requests,
     * which wait for the config for a while.
     */
    public static void init(Context context, AppPosParser parser, String configId) {
        AdPlusExecutor.context = context;
        new ConfigLoader(context, parser, new AdPlusInitListener(), configId).start();
    }

    public static AdPlusExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    protected void setConfig(AdConfig config) {
        this.config = config;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void requestSplash(Activity act,
                              AppPos pos,
                              ViewGroup container,
                              View topView,
                              TextView showSkip,
                              AdListener listener) {
        requestSplash(act, pos, container, topView, showSkip, listener, 0);
    }

    private void requestSplash(Activity act,
                               AppPos pos,
                               ViewGroup container,
                               View topView,
                               TextView showSkip,
                               AdListener listener,
                               final int retry) {
        // Config may still be loading: retry up to 10 times, 200 ms apart
        if (null == config && retry < 10) {
            Log.e(TAG, "AdPlus Not Init! Delay...");
            container.postDelayed(() -> requestSplash(act,
                    pos,
                    container,
                    topView,
                    showSkip,
                    listener,
                    retry + 1), 200);
            return;
        }
        // Reached when the config is still null after the tenth retry, about 10 × 200 ms = 2 s in
        // total, or when the config is loaded but disabled.
        if (null == config || !config.isEnabled()) {
            Log.e(TAG, "AdPlus Not Init! Delay...");
            // The failure goes straight to the caller's listener with a NullPosition, not through
            // a reporting wrapper, so no event report is sent; the other request methods behave
            // the same way.
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init Or Disabled!");
            return;
        }
        ((SplashAds) buildHandler(SplashAds.getInstance()))
                .request(act,
                        pos,
                        container,
                        topView,
                        showSkip,
                        new AdReportListener(act, pos, listener));
    }

    public void requestBanner(Activity act, AppPos pos, ViewGroup container, AdListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((BannerAds) buildHandler(BannerAds.getInstance()))
                .request(act, pos, container, new AdReportListener(act, pos, listener));
    }

    public void requestInterstitial(Activity act, AppPos pos, AdListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((InterstitialAds) buildHandler(InterstitialAds.getInstance()))
                .request(act, pos, new AdReportListener(act, pos, listener));
    }

    public void requestNative(Activity act,
                              AppPos pos,
                              ViewGroup container,
                              AdListener listener) {
        // With no config or a disabled one, the listener is told of the failure, as for every
        // other ad type.
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((NativeAds) buildHandler(NativeAds.getInstance()))
                .request(act, pos, container, new AdReportListener(act, pos, listener));
    }

    /**
     * List requests take a count and wrap the listener in AdListReportListener rather than
     * AdReportListener.
     */
    public void requestNative(Activity act, AppPos pos, int count, AdListListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((NativeAdsList) buildHandler(NativeAdsList.getInstance()))
                .request(act, pos, count, new AdListReportListener(act, pos, listener));
    }

    public void requestDraw(Activity act, AppPos pos, ViewGroup container, AdListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((DrawAds) buildHandler(DrawAds.getInstance())).request(
                act, pos, container, new AdReportListener(act, pos, listener));
    }

    public void requestNativeExpress(Activity act,
                                     AppPos pos,
                                     ViewGroup container,
                                     AdListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((NativeExpressAds) buildHandler(NativeExpressAds.getInstance()))
                .request(act, pos, container, new AdReportListener(act, pos, listener));
    }

    public void requestNativeExpress(Activity act, AppPos pos, int count, AdListListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((NativeExpressAdsList) buildHandler(NativeExpressAdsList.getInstance()))
                .request(act, pos, count, new AdListReportListener(act, pos, listener));
    }

    public void requestRewardVideo(Activity act, AppPos pos, AdListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((RewardVideoAds) buildHandler(RewardVideoAds.getInstance()))
                .request(act, pos, new AdReportListener(act, pos, listener));
    }

    public void requestTemplate(Activity act, AppPos pos, ViewGroup container, AdListener listener) {
        if (null == config || !config.isEnabled()) {
            listener.onAdFailed(new Position.NullPosition(), "AdPlus Not Init!");
            return;
        }
        ((TemplateAds) buildHandler(TemplateAds.getInstance())).request(
                act, pos, container, new AdReportListener(act, pos, listener));
    }

    /**
     * Each call appends the handler, so repeated requests of one type add the same singleton
     * again. The lifecycle methods then call it once per entry until destroy clears the list.
     */
    private AdHandler buildHandler(AdHandler handler) {
        adHandlerList.add(handler);
        return handler;
    }

    @Override
    public void resume() {
        for (AdHandler h : adHandlerList) {
            h.resume();
        }
        // Called whether or not Umeng was enabled in initUMeng.
        MobclickAgent.onResume(context);
    }

    @Override
    public void pause() {
        for (AdHandler h : adHandlerList) {
            h.pause();
        }
        MobclickAgent.onPause(context);
    }

    @Override
    public void destroy() {
        for (AdHandler h : adHandlerList) {
            h.destroy();
        }
        // Clearing after destroying means later lifecycle calls reach only handlers used by
        // requests made after this point.
        adHandlerList.clear();
    }

    /**
     * Called from AdPlusInitListener with the CSJ entry of the loaded config. The SDK takes the
     * app ID and name from that entry and fixed values for every other setting.
     */
    protected void initCSJ(PlatformCfg cfg) {
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(cfg.getAppId())
                        .appName(cfg.getAppName())
                        .useTextureView(true)
                        .titleBarTheme(1)
                        .allowShowNotify(true)  //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(false)
                        .directDownloadNetworkType(4) //允许直接下载的网络状态
                        .supportMultiProcess(false)//是否支持多进程
                        .build());
        Log.d(TAG, "CSJ Init Completed!");
    }

    /**
     * Initialises GDT with the configured app ID, then sets its channel from channelId as it
     * stands at this moment.
     */
    protected void initGDT(PlatformCfg cfg) {
        GDTADManager.getInstance().initWith(context, cfg.getAppId());
        try {
            GlobalSetting.setChannel(channelId);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Without an app key, Umeng stays uninitialised and umengEnabled stays false, so EventReporter
     * sends only the HTTP report. The user ID set earlier is passed along at init.
     */
    protected void initUMeng(AdConfig config) {
        if (!TextUtils.isEmpty(config.getUmengAppKey())) {
            UMConfigure.init(context, config.getUmengAppKey(),
                    userId, 1, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            UMConfigure.setLogEnabled(false);
            umengEnabled = true;
            getTestDeviceInfo(context);
        }
    }

    /**
     * Returns a two-element array of device ID and MAC. An entry stays null when context is null
     * or the lookup throws; if only the MAC lookup throws, the device ID is still returned.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception ignored) {
            }
        }
        return deviceInfo;
    }

    public boolean isUmengEnabled() {
        return umengEnabled;
    }


    private static class SingletonHolder {
        static AdPlusExecutor INSTANCE = new AdPlusExecutor();
    }

    /**
     * Runs when ConfigLoader finishes. setConfig comes last so that request methods keep failing,
     * and splash keeps waiting, until the ad SDKs and Umeng have been initialised.
     */
    private static class AdPlusInitListener implements ConfigLoader.Listener {
        @Override
        public void loadCompleted(AdConfig config) {
            PlatformCfg cfg;
            // A platform absent from the config is skipped, leaving that SDK uninitialised.
            if ((cfg = config.getPlatformCfg(Platform.GDT)) != null) {
                AdPlusExecutor.getInstance().initGDT(cfg);
            }
            if ((cfg = config.getPlatformCfg(Platform.CSJ)) != null) {
                AdPlusExecutor.getInstance().initCSJ(cfg);
            }
            AdPlusExecutor.getInstance().initUMeng(config);
            AdPlusExecutor.getInstance().setConfig(config);
        }
    }
}
