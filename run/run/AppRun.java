/*
 * Drives the whole app inside one JUnit test. It starts LocalServices, puts network and battery
 * broadcasts in place, builds SplashActivity, then alternates settle() with the taps from the taps
 * property, and finally draws the showing dialog or top activity into a PNG. settle() advances the
 * main looper step by step, builds each activity the app starts in its own package, grants each
 * new permission request and prints the screens it reached. The activities list is the shared
 * state: settle() appends to it and top() reads it, so it must hold SplashActivity before the
 * first settle().
 */
package run;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelia.cleaner_second.splash_and_config.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.LocalServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as its host, Robolectric, does. Starts the local
 * stand-in services, launches SplashActivity with the real Application, lets the app run, starts
 * each activity the app asks for, grants the permissions it asks for, prints every screen's name and texts, taps the views named in
 * -Dtaps (resource id names, comma separated) in turn and writes the last screen to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /**
     * Every activity built in this run, in start order. Index 0 is SplashActivity, which top()
     * falls back to when every later one is finishing.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * The permission request already answered. Comparing by identity keeps settle() from granting
     * the same request again on each of its 60 steps.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        LocalServices.start();
        // what a device holds as sticky broadcasts: the network and the battery
        Context app = RuntimeEnvironment.getApplication();
        // Sticky broadcasts are delivered to a receiver as soon as it registers for the action, so
        // a screen registering later, such as the main screen, gets them at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // setup() takes the activity through create, start, resume and visible, so the splash is
        // on screen before settle() lets its delayed work run.
        activities.add(Robolectric.buildActivity(SplashActivity.class).setup().get());
        settle();
        // With no taps property the split gives one empty string, which the check below skips; a
        // doubled comma is skipped the same way.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            View view = find(tap);
            System.out.println("== tap " + tap + (view == null ? ": no such view on screen" : ""));
            // A missing view is only reported. settle() still runs, so the current screen is
            // printed again.
            if (view != null) view.performClick();
            settle();
        }
        // A showing dialog is drawn in place of the activity, matching find(), which also looks in
        // the dialog first.
        View screen = dialogShowing() ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : top().getWindow().getDecorView();
        // The bitmap takes the decor view's size from its last layout pass.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalServices.stop();
    }

    /** A few seconds of app time; background threads get real time in between. */
    private void settle() throws Exception {
        // The number of activities before this settle. Printing starts one below it so that the
        // screen that was on top is printed again: with shown = 2 and three activities afterwards,
        // indexes 1 and 2 are printed.
        int shown = activities.size();
        // 60 steps of 100 ms give 6 s of main-looper time. The 20 ms sleep per step gives
        // background threads about 1.2 s of real time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Robolectric records startActivity calls instead of running them. Each step takes at
            // most one recorded intent.
            Intent next = shadowOf(top().getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top().getPackageName())) {
                // The recorded intent is passed on so the new activity sees its extras. A class
                // that is not an Activity makes asSubclass throw.
                activities.add(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get());
            } else if (next != null) {
                System.out.println("== the app asked the system for: " + next);
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
            if (asked != null && asked != answered) { // the user grants them
                answered = asked;
                shadowOf(top().getApplication()).grantPermissions(asked.requestedPermissions);
                // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // the activity reads every permission as granted.
                int[] results = new int[asked.requestedPermissions.length];
                System.out.println("== permissions granted: " + String.join(", ", asked.requestedPermissions));
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
        }
        for (Activity a : activities.subList(Math.max(0, shown - 1), activities.size())) {
            System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
            print(a.getWindow().getDecorView());
        }
        if (dialogShowing()) {
            System.out.println("== dialog");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private Activity top() {
        // Searches from the newest activity down to index 1. Index 0 is returned even when it is
        // finishing, so top() has an activity once the splash is added.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i);
        }
        return activities.get(0);
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private View find(String name) {
        // Looks up the name as an id resource in the top activity's package.
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        // The showing dialog is searched first; the top activity is searched only when the dialog
        // has no such view.
        View found = dialogShowing() ? ShadowDialog.getLatestDialog().findViewById(id) : null;
        return found != null ? found : top().findViewById(id);
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Non-empty texts are printed in depth-first order, which is the order of the layout tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
