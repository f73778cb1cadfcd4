package com.selrorel.adplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrorel.adplus.view.NativeAdView;
import com.solnelia.cleaner_second.ads.AdPlusUtil;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the SDK tests: positions of stubs/data/sdk-config.json, a recording listener, waits. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Test positions: one GDT entry, one CSJ entry, a failing GDT entry before a CSJ one, a lone
     * failing GDT entry, a failing CSJ entry before a failing GDT one, GDT pop interstitials shown
     * on receive and on video cached, none; then a GDT three-image ad, a GDT video ad whose video
     * fails to cache, and a failing CSJ entry before a CSJ one.
     */
    public enum TestPos implements AppPos {
        GDT("test_gdt"), CSJ("test_csj"), FALLBACK("test_fallback"), NO_AD("test_no_ad"), EMPTY("test_empty"),
        UNKNOWN("test_unknown"), EVENTS("test_events"), NO_AD_CSJ_FIRST("test_no_ad_csj_first"),
        POP("test_pop"), POP_CACHED("test_pop_cached"), GDT_3IMG("test_gdt_3img"), GDT_VIDEO("test_gdt_video"),
        CSJ_FALLBACK("test_csj_fallback");

        private final String value;

        TestPos(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /** The app's own splash position, then the test positions. */
    public static final AppPosParser PARSER = key -> {
        if (AdPlusUtil.AdPos.SPLASH.getValue().equals(key)) return AdPlusUtil.AdPos.SPLASH;
        for (TestPos p : TestPos.values()) {
            if (p.value.equals(key)) return p;
        }
        return null;
    };

    /** Runs the main looper, 100 ms of its clock per round, until done (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records each callback as "name platform", e.g. "prepared gdt", "loaded csj 3". */
    public static class Recorder implements AdListener, AdListListener {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public final List<Position> failures = new CopyOnWriteArrayList<>();
        public volatile Collection<NativeAdView> views;

        public boolean has(String call) {
            return calls.contains(call);
        }

        public long count(String call) {
            return calls.stream().filter(call::equals).count();
        }

        @Override
        public void onStartRequest(Position p) {
            calls.add("start " + p.getPlatformName());
        }

        @Override
        public void onAdFailed(Position p, String error) {
            failures.add(p);
            calls.add("failed " + p.getPlatformName());
        }

        @Override
        public void onAdPrepared(Position p) {
            calls.add("prepared " + p.getPlatformName());
        }

        @Override
        public void onAdClick(Position p) {
            calls.add("click " + p.getPlatformName());
        }

        @Override
        public void onAdDismissed(Position p) {
            calls.add("dismissed " + p.getPlatformName());
        }

        @Override
        public void onTimeout() {
            calls.add("timeout");
        }

        @Override
        public void onReward(Position p) {
            calls.add("reward " + p.getPlatformName());
        }

        @Override
        public void onExposured(Position p, NativeAdView v) {
            calls.add("exposured " + p.getPlatformName());
        }

        @Override
        public void onAdClick(Position p, NativeAdView v) {
            calls.add("click " + p.getPlatformName());
        }

        @Override
        public void onAdDismissed(Position p, NativeAdView v) {
            calls.add("dismissed " + p.getPlatformName());
        }

        @Override
        public void onAdLoaded(Position p, Collection<NativeAdView> adViews) {
            views = adViews;
            calls.add("loaded " + p.getPlatformName() + " " + adViews.size());
        }
    }
}
