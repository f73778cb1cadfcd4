// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only the members the ad code calls.
// Exposure (onAdShow) is reported when the placeholder first reaches a window; a long press picks
// a dislike reason.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdDismiss();
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    private final View view;
    private final float width, height; // dp
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private Dialog dialog;
    private boolean shown, destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        width = slot.expressWidth > 0 ? slot.expressWidth : 320;
        height = slot.expressHeight > 0 ? slot.expressHeight : width / 2;
        // A tap always reports click type 1, whatever part of the view is tapped.
        view = TTAdNative.placeholder(context, v -> { if (listener != null) listener.onAdClicked(v, 1); });
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(height * context.getResources().getDisplayMetrics().density)));
        // A long press reports reason 0, "dislike", straight away and shows no reason dialog,
        // unlike the SDK; the activity given with the callback is ignored.
        view.setOnLongClickListener(v -> {
            if (dislike != null) dislike.onSelected(0, "dislike");
            return dislike != null;
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Exposure fires on the first attach only if a listener is set by then, and
                // ignores visibility.
                if (shown || destroyed || listener == null) return;
                shown = true;
                listener.onAdShow(v, 1);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public void render() {
        // Render here never fails, and reports the slot's size in dp (320 wide and half as high
        // when unset).
        TTAdNative.post(() -> {
            if (!destroyed && listener != null) listener.onRenderSuccess(view, width, height);
        }, 0);
    }

    /** Shows the ad in a dialog; closing the dialog dismisses the ad. */
    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (!destroyed && listener != null) listener.onAdDismiss();
        });
        dialog.show();
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null) dialog.dismiss();
    }
}
