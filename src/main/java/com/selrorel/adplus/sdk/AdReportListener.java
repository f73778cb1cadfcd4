/*
 * Wraps an app's AdListener for single-ad requests. Each callback queues a report through
 * EventReporter using the event codes from AdListReportListener, then forwards to the wrapped
 * listener with an AdPositionFacade holding only the platform name. Reward callbacks also count
 * rewards in the ads_num shared preferences and set an isCheck flag when the count reaches certain
 * values.
 */
package com.selrorel.adplus.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrorel.adplus.AdListener;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.manager.EventReporter;

public class AdReportListener implements AdListener {

    private Context context;
    private AppPos pos;
    private AdListener listener;

    public AdReportListener(Context context, AppPos pos, AdListener listener) {
        this.context = context;
        this.pos = pos;
        this.listener = listener;
    }

    @Override
    public void onStartRequest(Position position) {
        // As in AdListReportListener, every callback except onTimeout needs a non-null position,
        // since it reads the platform name from it.
        EventReporter.report(context, pos, position, AdListReportListener.START_REQUEST, "");
        listener.onStartRequest(new AdPositionFacade(position.getPlatformName()));
    }

    @Override
    public void onAdFailed(Position position, String error) {
        EventReporter.report(context, pos, position, AdListReportListener.AD_FAILED, error);
        listener.onAdFailed(new AdPositionFacade(position.getPlatformName()), error);
    }

    @Override
    public void onAdPrepared(Position position) {
        EventReporter.report(context, pos, position, AdListReportListener.AD_PREPARED, "");
        listener.onAdPrepared(new AdPositionFacade(position.getPlatformName()));
    }

    @Override
    public void onAdClick(Position position) {
        EventReporter.report(context, pos, position, AdListReportListener.AD_CLICK, "");
        listener.onAdClick(new AdPositionFacade(position.getPlatformName()));
    }

    @Override
    public void onAdDismissed(Position position) {
        EventReporter.report(context, pos, position, AdListReportListener.AD_DISMISSED, "");
        listener.onAdDismissed(new AdPositionFacade(position.getPlatformName()));
    }

    @Override
    public void onTimeout() {
        // Timeout reports carry a null position, so provider and pos are blank in the report URL.
        EventReporter.report(context, pos, null, AdListReportListener.AD_TIMEOUT, "");
        listener.onTimeout();
    }

    @Override
    public void onReward(Position position) {
        EventReporter.report(context, pos, position, AdListReportListener.AD_REWARD, "");
        // The counter below is updated only after the app listener's onReward returns.
        listener.onReward(new AdPositionFacade(position.getPlatformName()));

        //记录奖励次数，达到特定次数时设置 isCheck 标记
        SharedPreferences sp = context.getSharedPreferences("ads_num", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();//用以编辑集合中的信息
        // A second editor on the same file writes only isCheck. It applies only when a threshold
        // is hit, separately from the count written below.
        SharedPreferences.Editor checkEditor = context.getSharedPreferences("ads_num", Context.MODE_PRIVATE).edit();
        // The count starts at 0, so the first reward makes it 1.
        int num = sp.getInt("num", 0);

        num = num + 1;
        // Thresholds by count: every 5th reward up to 50, every 10th from 51 to 150, and every
        // 200th from 151. For example, 5, 50, 60, 150 and 200 set the flag, while 55 and 155 do
        // not.
        if (num < 26) {
            if (num % 5 == 0) {
                // The flag is only ever set to true; nothing in this class clears it.
                checkEditor.putBoolean("isCheck", true);
                checkEditor.apply();
            }
        } else if (num < 51) {
            if (num % 5 == 0) {
                checkEditor.putBoolean("isCheck", true);
                checkEditor.apply();
            }
        } else if (num < 151) {
            if (num % 10 == 0) {
                checkEditor.putBoolean("isCheck", true);
                checkEditor.apply();
            }
        } else {
            if (num % 200 == 0) {
                checkEditor.putBoolean("isCheck", true);
                checkEditor.apply();
            }
        }
        // Every reward increments the stored count, whether or not the flag was set; apply saves
        // it asynchronously.
        edit.putInt("num", num);
        edit.apply();
    }
}
