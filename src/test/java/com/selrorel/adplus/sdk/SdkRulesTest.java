/*
 * Checks the SDK's building blocks directly rather than through the executor's request flow:
 * config parsing with defaults, weighted dispatch and exclusion, the text codec, config loading
 * with a cache fallback, the stored device id, and the reward counter. CONFIG is one fixed JSON
 * that parsing, dispatch and cache loading all share. The tests touch process-wide state (the
 * executor's config, UUIDManager's static id, shared preferences and LocalServices), and they
 * reset only what each one relies on.
 */
package com.selrorel.adplus.sdk;

import static com.selrorel.adplus.SdkTestSupport.PARSER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.selrorel.adplus.SdkTestSupport.Recorder;
import com.selrorel.adplus.SdkTestSupport.TestPos;
import com.selrorel.adplus.ads.AdDispatcher;
import com.selrorel.adplus.common.utils.Codec;
import com.selrorel.adplus.common.utils.FileUtils;
import com.selrorel.adplus.common.utils.ShareUtils;
import com.selrorel.adplus.config.AdConfig;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.ConfigLoader;
import com.selrorel.adplus.config.Parser;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.manager.UUIDManager;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.LocalServices;

/** The rules the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * Holds "gdt" and "GDT" platform keys, an "mi", an empty "other", a test_gdt position with
     * gdt, ratio-0 csj and unknown "nope" entries, and a key that PARSER does not know.
     */
    private static final String CONFIG = "{\"notify_url\":\"\",\"adv\":{\"gdt\":{\"app_id\":\"g\"},"
            + "\"GDT\":{\"app_id\":\"x\"},\"mi\":{\"app_id\":\"m\"},\"other\":{}},"
            + "\"pos\":{\"test_gdt\":{\"cfg\":{\"style\":2},\"position\":[{\"adv\":\"gdt\",\"pos_id\":\"1\"},"
            + "{\"adv\":\"csj\",\"pos_id\":\"2\",\"ratio\":0},{\"adv\":\"nope\",\"pos_id\":\"3\"}]},"
            + "\"not_the_apps\":{\"position\":[]}}}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void parserKeepsKnownPlatformsAndPositionsWithDefaults() throws JSONException {
        AdConfig config = new AdConfig();
        Parser.parseAdConfig(config, CONFIG, PARSER);
        // Without its own values the config gets an interval of 3600000 ms, one hour, and is
        // enabled.
        assertEquals(3600000L, config.getInterval());
        assertTrue(config.isEnabled());
        assertEquals("g", config.getPlatformCfg(Platform.GDT).getAppId());
        assertEquals("m", config.getPlatformCfg(Platform.MI).getAppId());
        // CSJ has no adv entry, so it gets no platform config.
        assertNull(config.getPlatformCfg(Platform.CSJ));
        AppPosCfg pos = config.getAppPosByPosId(TestPos.GDT);
        // Only one of the three entries survives.
        assertEquals(1, pos.getPositionList().size());
        // The ratio defaults to 1 when an entry omits it.
        assertEquals(1, pos.getPositionList().get(0).getRatio());
        assertEquals(2, pos.getParamValue("style"));

        // "enabled":0 turns the config off, and a null parser is accepted when pos is empty.
        Parser.parseAdConfig(config, "{\"enabled\":0,\"adv\":{},\"pos\":{}}", null);
        assertFalse(config.isEnabled());
        try {
            // A config with no adv object is rejected with a JSONException.
            Parser.parseAdConfig(config, "{\"pos\":{}}", PARSER);
            fail("a config without adv parses");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void dispatcherDrawsByWeightAndRemovesOrExcludesPositions() throws JSONException {
        AdConfig config = new AdConfig();
        Parser.parseAdConfig(config, CONFIG, PARSER);
        // The dispatcher reads the executor's config, so it is set first; with this CONFIG a CSJ
        // entry is never drawn, as the last case shows.
        AdPlusExecutor.getInstance().setConfig(config);
        AppPosCfg cfg = new AppPosCfg();
        AdPosition none = new AdPosition(Platform.GDT, "0", 0);
        AdPosition three = new AdPosition(Platform.GDT, "3", 3);
        AdPosition one = new AdPosition(Platform.GDT, "1", 1);

        List<AdPosition> list = new ArrayList<>(Arrays.asList(none, three));
        // A weight of 0 is never drawn; the drawn entry is taken out of the list and given the
        // cfg.
        assertSame(three, AdDispatcher.process(list, cfg));
        assertSame(cfg, three.getAppPosCfg());
        assertEquals(Collections.singletonList(none), list);

        int threes = 0;
        for (int i = 0; i < 4000; i++) {
            if (AdDispatcher.process(new ArrayList<>(Arrays.asList(three, one)), cfg) == three) threes++;
        }
        // 4000 draws at 3:1 should give about 3000 threes, and the band of 2800 to 3200 allows for
        // chance.
        assertTrue("3:1 weights drew " + threes + " of 4000", threes > 2800 && threes < 3200);

        list = new ArrayList<>(Arrays.asList(three, one));
        // Naming three as excluded makes one the pick and leaves three in the list.
        assertSame(one, AdDispatcher.process(list, cfg, three));
        assertEquals(Collections.singletonList(three), list);

        list = new ArrayList<>(Collections.singletonList(new AdPosition(Platform.CSJ, "c", 1)));
        // A CSJ entry is removed but never returned, so the list ends up empty and the result is
        // null.
        assertNull(AdDispatcher.process(list, cfg));
        assertTrue(list.isEmpty());
    }

    @Test
    public void codecRoundTripsText() {
        // The non-ASCII characters check that multi-byte text survives the round trip.
        StringBuilder text = new StringBuilder("{\"appId\":\"清理\"");
        for (int i = 0; i < 20; i++) text.append(",\"k").append(i).append("\":\"value ").append(i).append('"');
        String plain = text.append('}').toString();
        String encoded = Codec.encode(plain);
        // The encoded form is not plain Base64 of the text and has no line breaks.
        assertNotEquals(Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP), encoded);
        assertFalse(encoded.contains("\n"));
        assertEquals(plain, Codec.decode(encoded));
    }

    @Test
    public void configLoaderFallsBackToTheCacheOnlyWhenItHasOne() throws Exception {
        List<AdConfig> loaded = new ArrayList<>();
        LocalServices.start();
        // Starting and then stopping leaves the services down, so with no cache nothing is
        // published.
        LocalServices.stop();
        try {
            new ConfigLoader(app, PARSER, loaded::add, "cleaner_second").run();
            assertTrue(loaded.isEmpty());

            // The cache holds the encoded response wrapper with code 2000, and interval 5 marks it
            // as the cached config.
            ShareUtils.setStringValue(app, Constants.SHARE_CONFIGURE,
                    Codec.encode("{\"code\":2000,\"result\":" + CONFIG.replace("{\"notify", "{\"interval\":5,\"notify") + "}"));
            new ConfigLoader(app, PARSER, loaded::add, "cleaner_second").run();
            assertEquals(5L, loaded.get(0).getInterval());
        } finally {
            LocalServices.start();
        }
        // With the services back but no active network, the loader still publishes the cached
        // config with interval 5.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new ConfigLoader(app, PARSER, loaded::add, "cleaner_second").run();
        assertEquals(5L, loaded.get(1).getInterval());
    }

    private static void forgetUuid() throws Exception {
        // Clears the static cached id so the next getUUID reads storage again.
        Field f = UUIDManager.class.getDeclaredField("UUID");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void uuidIsStoredFreshOrTakenFromAValidFile() throws Exception {
        forgetUuid();
        String fresh = UUIDManager.getUUID(app);
        // A new id is 32 lowercase hex digits, stored in preferences and in the file with a
        // trailing newline.
        assertTrue(fresh.matches("[0-9a-f]{32}"));
        assertEquals(fresh, ShareUtils.getStringValue(app, Constants.SHARE_PHONE_UUID, ""));
        File file = new File(app.getFilesDir(), "uuid_986329210.dat");
        assertEquals(fresh + "\n", FileUtils.readFile(file));

        forgetUuid();
        ShareUtils.removeKey(app, Constants.SHARE_PHONE_UUID);
        FileUtils.writeFile(file, "123e4567-e89b-12d3-a456-426614174000\n");
        // With the preference gone, a dashed UUID in the file is adopted with its dashes removed.
        assertEquals("123e4567e89b12d3a456426614174000", UUIDManager.getUUID(app));

        forgetUuid();
        FileUtils.writeFile(file, "not an id");
        // File content that is not an id is ignored, and a new random id is made.
        String other = UUIDManager.getUUID(app);
        assertTrue(other.matches("[0-9a-f]{32}"));
        assertNotEquals(fresh, other);
    }

    @Test
    public void rewardCountSetsTheCheckFlagAtItsSteps() {
        AdReportListener listener = new AdReportListener(app, TestPos.UNKNOWN, new Recorder());
        AdPosition pos = new AdPosition(Platform.GDT, "1", 1);
        SharedPreferences sp = app.getSharedPreferences("ads_num", Context.MODE_PRIVATE);
        // Four rewards leave the check flag off.
        for (int i = 1; i <= 4; i++) listener.onReward(pos);
        assertFalse(sp.getBoolean("isCheck", false));
        listener.onReward(pos);
        assertTrue(sp.getBoolean("isCheck", false));
        // The fifth reward sets the flag, and the count in "ads_num" reads 5.
        assertEquals(5, sp.getInt("num", 0));

        sp.edit().putBoolean("isCheck", false).putInt("num", 159).commit();
        // At a count of 159, one more reward makes 160 and does not set the flag.
        listener.onReward(pos);
        assertFalse(sp.getBoolean("isCheck", false));
        sp.edit().putInt("num", 199).commit();
        // At a count of 199, one more reward makes 200 and sets the flag.
        listener.onReward(pos);
        assertTrue(sp.getBoolean("isCheck", false));
    }
}
