/*
 * Callbacks for a request that returns several native ad views at once. onAdLoaded carries the
 * whole collection; exposure, click and dismissal report one view with its position. onTimeout
 * carries no position.
 */
package com.selrorel.adplus;

import com.selrorel.adplus.view.NativeAdView;

import java.util.Collection;

/**
 * Callbacks of a request for a list of ad views.
 */
public interface AdListListener {
    void onStartRequest(Position position);

    void onAdFailed(Position position, String error);

    void onExposured(Position position, NativeAdView adView);

    void onAdClick(Position position, NativeAdView adView);

    void onAdDismissed(Position position, NativeAdView adView);

    void onTimeout();

    void onAdLoaded(Position position, Collection<NativeAdView> adViews);
}
