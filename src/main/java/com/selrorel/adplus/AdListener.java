/*
 * Callbacks for a single ad. Unlike the list version, it reports readiness with onAdPrepared and
 * rewards with onReward, and it passes no view.
 */
package com.selrorel.adplus;

/**
 * Callbacks of a single-ad request.
 */
public interface AdListener {
    void onStartRequest(Position position);

    void onAdFailed(Position position, String error);

    void onAdPrepared(Position position);

    void onAdClick(Position position);

    void onAdDismissed(Position position);

    void onTimeout();

    void onReward(Position position);
}
