/*
 * Launches SplashActivity under Robolectric against LocalServices to check the app's start flow:
 * privacy consent on a first launch, the policy page, the permission request, a splash ad and then
 * MainActivity, or a timed move to MainActivity when consent is already stored. The config
 * observers are counted through an RxJava subscribe hook, which setUp installs and tearDown
 * removes. Config.INSTANCE is shared across tests, so setUp resets its config and ownConfig flag
 * before each launch.
 */
package com.solnelia.cleaner_second.splash_and_config

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.selrorel.adplus.common.utils.ShareUtils
import com.selrorel.adplus.sdk.AdPlusExecutor
import com.selrorel.adplus.sdk.Constants
import com.solnelia.base.tools.SharedPreferencesHelper
import com.solnelia.cleaner_second.MyCallBack
import com.solnelia.cleaner_second.R
import com.solnelia.cleaner_second.WebActivity
import com.solnelia.cleaner_second.main.MainActivity
import com.solnelia.cleaner_second.net_api.ConfigBean
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.server.LocalServices
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** The config observers subscribed so far: each subscription sends its config request. */
    private val configRequests = mutableListOf<String>()

    @Before
    fun setUp() {
        // Each test starts with the services up, no app config served, a default ConfigBean, and
        // ownConfig cleared.
        LocalServices.start()
        LocalServices.setAppConfig(null)
        Config.INSTANCE.config = ConfigBean()
        Config.INSTANCE.ownConfig = false
        // The hook runs on every Flowable subscription, records only the two config observer types
        // by class name, and returns the subscriber unchanged.
        RxJavaPlugins.setOnFlowableSubscribe { _, s ->
            if (s is ConfigObserver || s is DefaultConfigObserver) configRequests += s.javaClass.simpleName
            s
        }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Idles the main looper fully each round and sleeps 20 ms of real time so background work can
     * progress, giving up after 10 s.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun privacyDialog(): AlertDialog {
        waitFor("the privacy dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun firstLaunch_consentThenSplashAdThenMain() {
        val splash = launch()
        // The launch writes a first_run value greater than 10.
        assertTrue(ShareUtils.getLongValue(splash, "first_run", -1) > 10)
        waitFor("the ad SDK's config") {
            // The splash must fetch and publish the SDK config before the dialog check.
            ShareUtils.getLongValue(splash, Constants.SHARE_CFG_LASTTIME, 0) > 0 && AdPlusExecutor.getInstance().config != null
        }
        val dialog = privacyDialog()
        // The app's own config observer subscribes before the default one.
        assertEquals(listOf("ConfigObserver", "DefaultConfigObserver"), configRequests)
        assertTrue(Config.INSTANCE.config.ad)

        val content = dialog.findViewById<TextView>(R.id.content)
        (content.text as Spanned).getSpans(0, content.text.length, MyClickSpan::class.java).single().onClick(content)
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf(web).lastLoadedUrl)

        // Agreeing closes the dialog, stores consent and the version, and requests storage
        // permission.
        dialog.findViewById<TextView>(R.id.agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(ShareUtils.getBooleanValue(splash, "agree_privacy", false))
        assertEquals("v1.0.0", SharedPreferencesHelper(splash, "version").getSharedPreference("versionCode", ""))
        val asked = shadowOf(splash).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Clearing this intent lets nextStartedActivity return MainActivity later.
        shadowOf(splash).clearNextStartedActivities() // the permission screen
        // An all-zero IntArray means every permission is granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))

        val ads = splash.findViewById<ViewGroup>(R.id.ads_splash)
        waitFor("the splash ad") { ads.childCount > 0 }
        val shown = SystemClock.uptimeMillis()
        // The stand-in GDT splash (it shows the skip view) lasts 3 s, the CSJ one 0.3 s.
        val adMs = if (splash.findViewById<View>(R.id.skip).visibility == View.VISIBLE) 3_000 else 300
        // Advances the looper 100 ms at a time until an activity starts or 10 s pass.
        while (shadowOf(splash).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - shown < 10_000) idleFor(100)
        // MainActivity follows the ad's dismissal at once.
        assertTrue(SystemClock.uptimeMillis() - shown <= adMs + 100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterLaunch_noDialog_mainAfterTwoSecondsWithAdOff() {
        // The ad is turned off, and consent and version are already stored, so no dialog should
        // appear.
        LocalServices.setAppConfig("{\"ad\": false}")
        val app = RuntimeEnvironment.getApplication()
        ShareUtils.setBooleanValue(app, "agree_privacy", true)
        SharedPreferencesHelper(app, "version").put("versionCode", "v1.0.0")
        val splash = launch()
        waitFor("the app config") { Config.INSTANCE.ownConfig }
        idleFor(1_900)
        // MainActivity starts after 2 s: not at 1.9 s, but by 2.1 s.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idleFor(200)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun firstLaunchOfAnotherVersion_stillAsksConsent() {
        val app = RuntimeEnvironment.getApplication()
        // A changed versionName still leads to the consent dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.2.0"
        launch()
        assertTrue(privacyDialog().isShowing)
    }

    @Test
    fun decliningThePolicyClosesTheApp() {
        val splash = launch()
        privacyDialog().findViewById<TextView>(R.id.cancel).performClick()
        // Declining finishes the splash without starting any activity.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun configServiceUnreachable_splashStillMovesOn() {
        LocalServices.stop()
        launch()
        assertTrue(privacyDialog().isShowing)
        // With the services down, the dialog still shows, and the ad flag keeps the default
        // ConfigBean's false.
        assertFalse(Config.INSTANCE.config.ad)
    }

    @Test
    fun defaultConfigGivesWayToTheAppsOwn() {
        // The default config applies while the app's own config has not arrived.
        DefaultConfigObserver().onNext(ConfigBean(ad = true))
        assertTrue(Config.INSTANCE.config.ad)
        ConfigObserver(object : MyCallBack {
            override fun success() {}
            override fun fail() {}
        }).onNext(ConfigBean(ad = false))
        // Once ConfigObserver has delivered, a later default config is ignored.
        DefaultConfigObserver().onNext(ConfigBean(ad = true))
        assertFalse(Config.INSTANCE.config.ad)
    }
}
