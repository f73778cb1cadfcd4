/*
 * Wraps an app's AdListListener for list-type ad requests. Every callback first queues a report
 * through EventReporter with an event code and this instance's app position, then forwards to the
 * wrapped listener. The forwarded Position is an AdPositionFacade holding just the platform name,
 * so the app never receives the internal position object. AdPlusExecutor creates one wrapper per
 * list request.
 */
package com.selrorel.adplus.sdk;

import android.content.Context;

import com.selrorel.adplus.AdListListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.manager.EventReporter;
import com.selrorel.adplus.view.NativeAdView;

import java.util.Collection;

public class AdListReportListener implements AdListListener {

    /**
     * Event codes sent as the event value in reports. They are package-private so that
     * AdReportListener reuses the same set, including AD_PREPARED and AD_REWARD, which this class
     * has no callbacks for.
     */
    static final String START_REQUEST = "1001";
    static final String AD_LOADED = "1002";
    static final String AD_PREPARED = "1003";
    static final String AD_EXPOSURED = "1004";
    static final String AD_CLICK = "1005";
    static final String AD_REWARD = "1006";
    static final String AD_DISMISSED = "1007";
    static final String AD_FAILED = "1008";
    static final String AD_TIMEOUT = "1009";

    private Context context;
    private AppPos pos;
    private AdListListener listener;

    public AdListReportListener(Context context, AppPos pos, AdListListener listener) {
        this.context = context;
        this.pos = pos;
        this.listener = listener;
    }

    @Override
    public void onStartRequest(Position position) {
        EventReporter.report(context, pos, position, START_REQUEST, "");
        // Each callback except onTimeout calls getPlatformName on position, so position must not
        // be null there.
        listener.onStartRequest(new AdPositionFacade(position.getPlatformName()));
    }

    @Override
    public void onAdFailed(Position position, String error) {
        EventReporter.report(context, pos, position, AD_FAILED, error);
        listener.onAdFailed(new AdPositionFacade(position.getPlatformName()), error);
    }

    @Override
    public void onExposured(Position position, NativeAdView nativeAdView) {
        EventReporter.report(context, pos, position, AD_EXPOSURED, "");
        listener.onExposured(new AdPositionFacade(position.getPlatformName()), nativeAdView);
    }

    @Override
    public void onAdClick(Position position, NativeAdView nativeAdView) {
        EventReporter.report(context, pos, position, AD_CLICK, "");
        listener.onAdClick(new AdPositionFacade(position.getPlatformName()), nativeAdView);
    }

    @Override
    public void onAdDismissed(Position position, NativeAdView nativeAdView) {
        EventReporter.report(context, pos, position, AD_DISMISSED, "");
        listener.onAdDismissed(new AdPositionFacade(position.getPlatformName()), nativeAdView);
    }

    @Override
    public void onTimeout() {
        // A timeout has no position, so the report is sent with null and the URL's provider and
        // pos placeholders are left blank.
        EventReporter.report(context, pos, null, AD_TIMEOUT, "");
        listener.onTimeout();
    }

    @Override
    public void onAdLoaded(Position position, Collection<NativeAdView> adViews) {
        // The message is the number of loaded views; for example, three views report "3".
        EventReporter.report(context, pos, position, AD_LOADED, String.valueOf(adViews.size()));
        listener.onAdLoaded(new AdPositionFacade(position.getPlatformName()), adViews);
    }
}
