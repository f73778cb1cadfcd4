// Stand-in for the GDT ad SDK: shared parts of the stand-in ads (main-thread posts, the "no ad"
// rule, the placeholder view).
package com.qq.e.comm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandIn {
    /** How long a shown interstitial or video stays before it closes by itself. */
    public static final long SHOW_MS = 500;

    private StandIn() {
    }

    public static void later(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    /** An empty position id has no ad: the error to report, else null. */
    public static AdError noAd(String posId) {
        return TextUtils.isEmpty(posId) ? new AdError(1, "no ad for an empty position id") : null;
    }

    /** The ad's view: one solid block with the word AD; a tap runs onClick. */
    public static View placeholder(Context context, Runnable onClick) {
        TextView v = new TextView(context);
        v.setText("AD");
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF3F51B5);
        v.setGravity(Gravity.CENTER);
        v.setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        v.setOnClickListener(x -> onClick.run());
        return v;
    }

    /** Shows the placeholder in a dialog; onDismiss runs when it goes away. */
    public static Dialog dialog(Activity activity, Runnable onClick, Runnable onDismiss) {
        Dialog d = new Dialog(activity);
        d.setContentView(placeholder(activity, onClick));
        d.setOnDismissListener(x -> onDismiss.run());
        d.show();
        return d;
    }
}
