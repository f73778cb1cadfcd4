/*
 * Exercises the ad SDK end to end through the singleton AdPlusExecutor, with Robolectric driving
 * the main looper and LocalServices answering config, ad and notify requests. Before each test,
 * setUp starts the services, clears the executor's config, runs init with the shared PARSER, waits
 * until a config is published, and builds a fresh activity whose content is a FrameLayout that ads
 * render into. Each request reports to a Recorder, and the tests check its call strings by
 * platform and order, using waitFor to advance the looper until an expected entry appears. Because
 * the executor is shared, a config a test sets to null stays null until the next setUp.
 */
package com.selrorel.adplus.sdk;

import static com.selrorel.adplus.SdkTestSupport.PARSER;
import static com.selrorel.adplus.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTADManager;
import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.Position;
import com.selrorel.adplus.SdkTestSupport.Recorder;
import com.selrorel.adplus.SdkTestSupport.TestPos;
import com.selrorel.adplus.ads.view.CSJExpressView;
import com.selrorel.adplus.common.utils.ShareUtils;
import com.selrorel.adplus.config.AdConfig;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adsdk.R;
import com.solnelia.cleaner_second.ads.AdPlusUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import stub.server.LocalServices;

/** The SDK's jobs, through AdPlusExecutor as the app calls it, against the local services. */
@RunWith(RobolectricTestRunner.class)
public class AdPlusExecutorTest {
    /**
     * The same instance serves every test, so setUp has to reset its config; a new test object
     * does not give a new executor.
     */
    private final AdPlusExecutor exec = AdPlusExecutor.getInstance();
    private Application app;
    private Activity activity;
    private FrameLayout container;
    /**
     * Default listener; tests that make several requests create their own Recorder so earlier
     * calls do not leak into later assertions.
     */
    private Recorder rec = new Recorder();

    @Before
    public void setUp() {
        // The services must be up before init so the config fetch can reach them; tests that stop
        // them restart them in a finally block.
        LocalServices.start();
        app = RuntimeEnvironment.getApplication();
        // Clearing the config first means the wait below only ends on the config published by this
        // init, not on one left from an earlier test.
        exec.setConfig(null);
        AdPlusExecutor.setAppId(app.getPackageName());
        AdPlusExecutor.init(app, PARSER, "cleaner_second");
        // A config must be present before requests; most request methods report a NullPosition
        // failure at once without one, as unknownPositionOrNoConfigFailsWithANullPosition shows.
        waitFor("config", () -> exec.getConfig() != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Reads a private field by reflection; a null target reads a static field, which is how
     * TTAdSdk's config object is fetched below.
     */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void initLoadsCachesAndPublishesConfigAndUsesCacheOffline() throws Exception {
        AdConfig config = exec.getConfig();
        // The app's own splash position resolves through PARSER and carries two platform entries
        // in the served config.
        assertEquals(2, config.getAppPosByPosId(AdPlusUtil.AdPos.SPLASH).getPositionList().size());
        // A non-empty string under SHARE_CONFIGURE shows the fetched config was stored, which the
        // offline half of this test depends on.
        assertFalse(ShareUtils.getStringValue(app, Constants.SHARE_CONFIGURE, "").isEmpty());
        // Both platform SDKs got their app ids from the config; the ids are read from private
        // fields because that is where they are held.
        assertEquals("gdt-app-1", field(GDTADManager.class, GDTADManager.getInstance(), "appId"));
        assertEquals("csj-app-1", field(TTAdConfig.class, field(TTAdSdk.class, null, "config"), "appId"));
        assertEquals("umeng-local-key", UMConfigure.getAppKey());
        assertTrue(exec.isUmengEnabled());

        // With the services stopped, the second init cannot fetch, so the config it publishes must
        // come from the cache written above.
        LocalServices.stop();
        try {
            exec.setConfig(null);
            AdPlusExecutor.init(app, PARSER, "cleaner_second");
            waitFor("cached config", () -> exec.getConfig() != null);
            assertNotNull(exec.getConfig().getAppPosByPosId(TestPos.GDT));
        } finally {
            // The finally block restarts the services even when an assertion fails, so later tests
            // still find them.
            LocalServices.start();
        }
    }

    @Test
    public void splashShowsGdtAndCsjAndFallsBackToTheOtherPlatform() {
        TextView timer = new TextView(activity);
        View skip = new View(activity);
        exec.requestSplash(activity, TestPos.GDT, container, skip, timer, rec);
        waitFor("gdt splash", () -> rec.has("dismissed gdt"));
        assertTrue(rec.has("prepared gdt"));
        // While the GDT splash runs, the timer view shows a countdown that ends in " s".
        assertTrue(timer.getText().toString().endsWith(" s"));

        Recorder csj = new Recorder();
        exec.requestSplash(activity, TestPos.CSJ, container, skip, timer, csj);
        waitFor("csj splash", () -> csj.has("dismissed csj"));
        assertTrue(csj.has("prepared csj"));

        Recorder fallback = new Recorder();
        exec.requestSplash(activity, TestPos.FALLBACK, container, skip, timer, fallback);
        waitFor("fallback splash", () -> fallback.has("prepared csj"));
        // FALLBACK lists a failing GDT entry before a CSJ one, so the order is GDT start, CSJ
        // start, CSJ prepared; subList ignores the dismissal that follows.
        assertEquals(Arrays.asList("start gdt", "start csj", "prepared csj"), fallback.calls.subList(0, 3));
    }

    @Test
    public void splashTimesOutAfterItsDeadline() throws InterruptedException {
        // The timeout has to arrive within 8 s of wall-clock time even though this loop never
        // idles the main looper.
        exec.requestSplash(activity, TestPos.GDT, container, new View(activity), new TextView(activity), rec);
        long end = System.currentTimeMillis() + 8000;
        while (!rec.has("timeout") && System.currentTimeMillis() < end) {
            Thread.sleep(50); // the main looper stands still, so no ad presents
        }
        assertTrue(rec.has("timeout"));
        // Once the looper runs, the ad that arrived late still dismisses, but prepared is never
        // reported for it after the timeout.
        waitFor("the late ad", () -> rec.has("dismissed gdt"));
        assertFalse(rec.has("prepared gdt"));
    }

    @Test
    public void splashFailingAfterTheFallbackStopsItsDeadline() throws InterruptedException {
        // The end time is taken before the request, so the sleep loop covers 5.5 s from the start;
        // a deadline firing in that span would add "timeout" to the calls.
        long end = System.currentTimeMillis() + 5500;
        exec.requestSplash(activity, TestPos.NO_AD_CSJ_FIRST, container, new View(activity), new TextView(activity), rec);
        waitFor("failure", () -> !rec.failures.isEmpty());
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The exact list shows NO_AD_CSJ_FIRST tries CSJ and then GDT, reports a single failure,
        // and records no timeout.
        assertEquals(Arrays.asList("start csj", "start gdt", "failed gdt"), rec.calls);
    }

    @Test
    public void splashWaitsForTheConfigThenFailsWithoutOne() {
        AdConfig config = exec.getConfig();
        // With no config, the splash request waits for one instead of failing at once.
        exec.setConfig(null);
        exec.requestSplash(activity, TestPos.GDT, container, new View(activity), new TextView(activity), rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(rec.calls.isEmpty());
        // Restoring the config lets the pending request go on to show GDT.
        exec.setConfig(config);
        waitFor("splash once the config is there", () -> rec.has("prepared gdt"));

        exec.setConfig(null);
        Recorder none = new Recorder();
        exec.requestSplash(activity, TestPos.GDT, container, new View(activity), new TextView(activity), none);
        // If no config arrives, nothing is reported for 1.9 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(none.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The failure comes within another 0.3 s and carries a NullPosition.
        assertTrue(none.failures.get(0) instanceof Position.NullPosition);
    }

    /** Runs request on GDT, then CSJ, each into an empty container, until the ad is prepared. */
    private void assertShows(BiConsumer<AppPos, Recorder> request, TestPos... positions) {
        for (TestPos pos : positions) {
            // The lowercase enum name doubles as the platform name the Recorder writes, e.g. GDT
            // gives "gdt", so only positions named after their platform fit here.
            String platform = pos.name().toLowerCase();
            Recorder r = new Recorder();
            // Emptying the container first means a child count above zero proves that this request
            // rendered.
            container.removeAllViews();
            request.accept(pos, r);
            waitFor(platform + " ad", () -> r.has("prepared " + platform) && container.getChildCount() > 0);
        }
    }

    /**
     * Requests a list of 3 for GDT and then CSJ, and waits until each one reports exactly three
     * loaded views.
     */
    private void assertLoads(BiConsumer<AppPos, Recorder> request) {
        for (TestPos pos : new TestPos[]{TestPos.GDT, TestPos.CSJ}) {
            Recorder r = new Recorder();
            request.accept(pos, r);
            waitFor("3 views", () -> r.has("loaded " + pos.name().toLowerCase() + " 3"));
        }
    }

    @Test
    public void bannerShowsInTheContainer() {
        assertShows((pos, r) -> exec.requestBanner(activity, pos, container, r), TestPos.GDT, TestPos.CSJ);
    }

    @Test
    public void interstitialShowsAndCloses() {
        exec.requestInterstitial(activity, TestPos.GDT, rec);
        // The GDT interstitial closes by itself, so its dismissal is enough to wait for.
        waitFor("gdt interstitial closes", () -> rec.has("dismissed gdt"));
        assertTrue(rec.has("prepared gdt"));

        Recorder csj = new Recorder();
        exec.requestInterstitial(activity, TestPos.CSJ, csj);
        // The CSJ interstitial shows in a Dialog, so the test waits until the latest dialog is
        // showing and the ad is prepared.
        waitFor("csj interstitial", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && csj.has("prepared csj");
        });

        // A pop ad is loaded the regular way, so it shows as a popup on receive or on video cached.
        for (TestPos pos : new TestPos[]{TestPos.POP, TestPos.POP_CACHED}) {
            Recorder pop = new Recorder();
            exec.requestInterstitial(activity, pos, pop);
            // POP and POP_CACHED differ only in when the popup shows, on receive or on video
            // cached; both must end in a GDT dismissal.
            waitFor(pos + " interstitial closes", () -> pop.has("dismissed gdt"));
        }
    }

    @Test
    public void nativeShowsOneAdOrLoadsAList() {
        assertShows((pos, r) -> exec.requestNative(activity, pos, container, r), TestPos.GDT, TestPos.CSJ);
        assertLoads((pos, r) -> exec.requestNative(activity, pos, 3, r));
    }

    @Test
    public void nativeExpressShowsOneAdOrLoadsAList() {
        assertShows((pos, r) -> exec.requestNativeExpress(activity, pos, container, r), TestPos.GDT, TestPos.CSJ);
        assertLoads((pos, r) -> exec.requestNativeExpress(activity, pos, 3, r));
    }

    @Test
    public void drawShowsCsjAndIgnoresGdt() {
        assertShows((pos, r) -> exec.requestDraw(activity, pos, container, r), TestPos.CSJ);
        // A GDT draw request produces no callback at all, not even start.
        exec.requestDraw(activity, TestPos.GDT, container, rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rec.calls.isEmpty());
    }

    @Test
    public void rewardVideoReportsTheRewardOnce() {
        exec.requestRewardVideo(activity, TestPos.GDT, rec);
        waitFor("gdt video ends", () -> rec.has("dismissed gdt"));
        // The reward is counted once per video, not once per callback path.
        assertEquals(1, rec.count("reward gdt"));

        Recorder fallback = new Recorder();
        exec.requestRewardVideo(activity, TestPos.FALLBACK, fallback);
        waitFor("csj video ends", () -> fallback.has("dismissed csj"));
        // The reward video falls back from the failing GDT entry to CSJ in the same order that the
        // splash uses.
        assertEquals(Arrays.asList("start gdt", "start csj"), fallback.calls.subList(0, 2));
        assertEquals(1, fallback.count("reward csj"));
    }

    @Test
    public void templatePicksAPositionAndFailsOnlyWhenNoneIsLeft() {
        exec.requestTemplate(activity, TestPos.GDT, container, rec);
        // A template request on GDT reports nothing within a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rec.calls.isEmpty());
        exec.requestTemplate(activity, TestPos.EMPTY, container, rec);
        // EMPTY has no entries, so the failure is reported at once, with an empty platform name
        // that leaves "failed " with a trailing space.
        assertEquals(Collections.singletonList("failed "), rec.calls);
    }

    @Test
    public void lifecycleCallsReachHandlersAndUmeng() {
        exec.requestBanner(activity, TestPos.CSJ, container, rec);
        // resume and pause pass through to Umeng, whose resumed state the test checks.
        exec.resume();
        assertTrue(MobclickAgent.isResumed());
        exec.pause();
        assertFalse(MobclickAgent.isResumed());
        // destroy drops the pending banner, so after a second of looper time only the start was
        // recorded and the container is empty.
        exec.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("start csj"), rec.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aLoneEntryWithNoAdFailsWithANullPositionAfterTheFallback() {
        // Runs the same NO_AD check through four request kinds.
        List<BiConsumer<AppPos, Recorder>> requests = Arrays.asList(
                (pos, r) -> exec.requestSplash(activity, pos, container, new View(activity), new TextView(activity), r),
                (pos, r) -> exec.requestInterstitial(activity, pos, r),
                (pos, r) -> exec.requestNative(activity, pos, container, r),
                (pos, r) -> exec.requestNativeExpress(activity, pos, container, r));
        for (BiConsumer<AppPos, Recorder> request : requests) {
            Recorder r = new Recorder();
            request.accept(TestPos.NO_AD, r);
            waitFor("failure", () -> !r.failures.isEmpty());
            // NO_AD has one failing GDT entry, so GDT starts, no other platform is tried, and the
            // failure has an empty platform name.
            assertEquals(Arrays.asList("start gdt", "failed "), r.calls);
        }
    }

    @Test
    public void unknownPositionOrNoConfigFailsWithANullPosition() {
        exec.requestBanner(activity, TestPos.UNKNOWN, container, rec);
        // The unknown position fails at once; it is compared by platform name only, so it is left
        // out of the instanceof check below.
        assertEquals(new Position.NullPosition().getPlatformName(), rec.failures.get(0).getPlatformName());

        exec.setConfig(null);
        exec.requestBanner(activity, TestPos.GDT, container, rec);
        exec.requestInterstitial(activity, TestPos.GDT, rec);
        exec.requestNative(activity, TestPos.GDT, container, rec);
        exec.requestNative(activity, TestPos.GDT, 3, rec);
        exec.requestDraw(activity, TestPos.GDT, container, rec);
        exec.requestNativeExpress(activity, TestPos.GDT, container, rec);
        exec.requestNativeExpress(activity, TestPos.GDT, 3, rec);
        exec.requestRewardVideo(activity, TestPos.GDT, rec);
        exec.requestTemplate(activity, TestPos.GDT, container, rec);
        // All nine requests fail without any looper idling, which gives ten failures including the
        // first.
        assertEquals(10, rec.failures.size());
        assertTrue(rec.failures.subList(1, 10).stream().allMatch(p -> p instanceof Position.NullPosition));
    }

    @Test
    public void everyCallbackReachesTheNotifyUrlAndUmeng() {
        // The first entry of the GDT position gives the reports a real platform and position id.
        AdPosition gdt = exec.getConfig().getAppPosByPosId(TestPos.GDT).getPositionList().get(0);
        // Both report listeners wrap a Recorder and send the notify URL for TestPos.EVENTS; the
        // nine calls below should give codes 1001 through 1009.
        AdReportListener one = new AdReportListener(activity, TestPos.EVENTS, new Recorder());
        AdListReportListener list = new AdListReportListener(activity, TestPos.EVENTS, new Recorder());
        one.onStartRequest(gdt);
        list.onAdLoaded(gdt, Collections.emptyList());
        one.onAdPrepared(gdt);
        list.onExposured(gdt, null);
        one.onAdClick(gdt);
        one.onReward(gdt);
        one.onAdDismissed(gdt);
        one.onAdFailed(gdt, "no ad");
        one.onTimeout();

        String prefix = "http://notify.sdk-config.example/v1/sdk/notify?app=" + app.getPackageName()
                + "&mpos=test_events&provider=";
        // Reports reach the services asynchronously, so the test waits until all nine have
        // arrived.
        waitFor("9 reports", () -> reports(prefix).size() == 9);
        List<String> reports = reports(prefix);
        for (int code = 1001; code <= 1009; code++) {
            String event = "&event=" + code + "&";
            assertTrue(event, reports.stream().anyMatch(u -> u.contains(event)));
        }
        // The failure report carries provider GDT, the entry's position id, code 1008 and the
        // URL-encoded message.
        assertTrue(reports.contains(prefix + "GDT&pos=gdt-test-1&event=1008&msg=no%20ad"));
        // onTimeout has no position, so provider and pos are empty for code 1009.
        assertTrue(reports.contains(prefix + "&pos=&event=1009&msg="));
        // The Umeng event name is the code followed by the position value.
        waitFor("umeng", () -> MobclickAgent.getEvents().contains("1006 test_events"));
    }

    /**
     * Removes everything from the last "&t=" onward so reports can be compared exactly; every
     * matching URL must contain "&t=", or substring throws.
     */
    private static List<String> reports(String prefix) {
        return LocalServices.events().stream()
                .filter(u -> u.startsWith(prefix))
                .map(u -> u.substring(0, u.lastIndexOf("&t=")))
                .collect(Collectors.toList());
    }

    @Test
    public void aGdtThreeImageAdIsClickableAndAnUncachedVideoFails() {
        exec.requestNative(activity, TestPos.GDT_3IMG, container, rec);
        waitFor("the ad", () -> rec.has("prepared gdt"));
        // Clicking the three-image container reports the click synchronously.
        container.findViewById(R.id.native_3img_ad_container).performClick();
        assertTrue(rec.has("click gdt"));

        Recorder video = new Recorder();
        exec.requestNative(activity, TestPos.GDT_VIDEO, container, video);
        // GDT_VIDEO's video fails to cache, and that is reported as a GDT failure.
        waitFor("the failure", () -> video.has("failed gdt"));
    }

    @Test
    public void aFallbackLoadsThroughItsOwnPlatformAndDrawMovesOnAfterAnError() {
        List<BiConsumer<AppPos, Recorder>> requests = Arrays.asList(
                (pos, r) -> exec.requestNative(activity, pos, container, r),
                (pos, r) -> exec.requestNativeExpress(activity, pos, container, r),
                (pos, r) -> exec.requestDraw(activity, pos, container, r));
        for (BiConsumer<AppPos, Recorder> request : requests) {
            Recorder r = new Recorder();
            container.removeAllViews();
            // CSJ_FALLBACK puts a failing CSJ entry before a working CSJ one; each kind must move
            // on to the second entry.
            request.accept(TestPos.CSJ_FALLBACK, r);
            waitFor("the csj ad", () -> r.has("prepared csj") && container.getChildCount() > 0);
            // All three kinds render the CSJ ad as a CSJExpressView.
            assertTrue(container.getChildAt(0) instanceof CSJExpressView);
        }
        // Only a GDT splash shows the skip view.
        View skip = new View(activity);
        // The skip view starts GONE, and the CSJ splash must leave it that way.
        skip.setVisibility(View.GONE);
        exec.requestSplash(activity, TestPos.CSJ_FALLBACK, container, skip, new TextView(activity), rec);
        waitFor("the csj splash", () -> rec.has("prepared csj"));
        assertEquals(View.GONE, skip.getVisibility());
    }

    @Test
    public void aLoadStartedBeforeDestroyStaysDroppedAfterANewRequest() {
        List<BiConsumer<AppPos, Recorder>> requests = Arrays.asList(
                (pos, r) -> exec.requestNative(activity, pos, 3, r),
                (pos, r) -> exec.requestNativeExpress(activity, pos, 3, r),
                (pos, r) -> exec.requestNative(activity, pos, container, r),
                (pos, r) -> exec.requestNativeExpress(activity, pos, container, r),
                (pos, r) -> exec.requestDraw(activity, pos, container, r),
                (pos, r) -> exec.requestBanner(activity, pos, container, r));
        for (BiConsumer<AppPos, Recorder> request : requests) {
            Recorder old = new Recorder();
            Recorder fresh = new Recorder();
            // The old request is started, then destroy runs before it completes, then a new
            // request is made on the same position.
            request.accept(TestPos.CSJ, old);
            exec.destroy();
            request.accept(TestPos.CSJ, fresh);
            waitFor("the new ad", () -> fresh.calls.size() > 1);
            // The extra idle gives any late result for the old request a chance to arrive before
            // the check that it got nothing beyond its start.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("start csj"), old.calls);
        }
    }
}
