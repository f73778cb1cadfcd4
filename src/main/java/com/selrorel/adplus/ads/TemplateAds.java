/*
 * Looks up the config for an app position and asks AdDispatcher for a position, reporting
 * onAdFailed when none is available. The shared instance keeps a soft reference to a NativeAdView,
 * and resume, pause and destroy forward to that view while it is still reachable. destroy also
 * sets cancelled, so a request still pending returns without dispatching.
 */
package com.selrorel.adplus.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.sdk.AdPlusExecutor;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;

import java.lang.ref.SoftReference;
import java.util.List;

public class TemplateAds implements AdHandler {
    private static final String TAG = TemplateAds.class.getSimpleName();

    private Activity context;
    private List<AdPosition> list;
    private AdListener listener;
    private AdPosition position1;

    private final int AD_PADDING_SIZE_BIG = 0;
    private final int AD_PADDING_SIZE_MIDDLE = 50;
    private final int AD_PADDING_SIZE_SMALL = 100;

    /**
     * Reset by the public request and set by destroy. The inner request returns at once while it
     * is true.
     */
    private boolean cancelled = false;

    private boolean isFirst = true;

    public TemplateAds() {
    }

    public static TemplateAds getInstance() {
        return TemplateAds.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static TemplateAds INSTANCE = new TemplateAds();
    }

    /**
     * Soft, so the garbage collector may clear the view under memory pressure. Each lifecycle
     * method checks get() for null before using it.
     */
    private SoftReference<NativeAdView> view = null;

    /**
     * A missing config reports failure immediately. Otherwise the dispatcher works on the list
     * returned by AdDispatcher.clone.
     */
    public void request(Activity activity, AppPos code, ViewGroup container, AdListener listener) {
        cancelled = false;
        AppPosCfg cfg = AdPlusExecutor.getInstance().getConfig().getAppPosByPosId(code);
        if (cfg == null) {
            Log.e(TAG, "No AdPosCfg");
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
            return;
        }
        List<AdPosition> list = AdDispatcher.clone(cfg.getPositionList());
        request(activity, cfg, list, container, listener);
    }

    private void request(Activity activity, AppPosCfg cfg, List<AdPosition> list, final ViewGroup container, AdListener listener) {
        if (cancelled) {
            return;
        }
        // The old reference is dropped first, so lifecycle calls stop reaching the previous view.
        view = null;
        AdPosition position = AdDispatcher.process(list, cfg);
        if (position == null) {
            listener.onAdFailed(new Position.NullPosition(), "No AdPosCfg");
        }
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
        if (view != null && view.get() != null) {
            view.get().destroy();
        }
    }

}
