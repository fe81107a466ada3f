/*
 * Robolectric tests of MainFragment's start/stop button through its views. Each test launches
 * MainActivity with Wi-Fi on, fills the name and password fields and presses the button with real
 * down and up touches. It then checks the warning text, the started or stopped layout, the saved
 * preferences and any dialog or activity opened. SDK_INT is forced to N_MR1 for the pre-Oreo
 * hotspot path and reset after each test. Otherwise the runner's own level picks the Oreo path.
 */
package norbelia.wifi2019.wifihotspot

import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.wifi.IWifiManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import norbelia.wifi2019.wifihotspot.fragments.MainFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    /** A WifiManager that has the reflective hotspot call, which throws while refused. */
    class HotspotWifiManager : WifiManager(RuntimeEnvironment.getApplication(),
            ReflectionHelpers.createNullProxy(IWifiManager::class.java), Looper.getMainLooper()) {
        var refused = false

        /**
         * Matches the name and parameters of the platform's setWifiApEnabled, so a reflective
         * lookup on this object reaches this method.
         */
        fun setWifiApEnabled(config: WifiConfiguration, enabled: Boolean): Boolean {
            if (refused) throw SecurityException("no right to change the hotspot")
            return true
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private lateinit var activity: MainActivity
    /**
     * Captured before any test changes it, so restoreSdk can put it back.
     */
    private val deviceSdk = Build.VERSION.SDK_INT

    @Before
    fun launch() {
        // Wi-Fi starts on, so assertLayout's Wi-Fi-off check shows that the screen turned it off.
        wifiManager.isWifiEnabled = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun restoreSdk() = setSdk(deviceSdk)

    /**
     * Rewrites the static final field by reflection, so code reading SDK_INT takes the chosen
     * branch.
     */
    private fun setSdk(sdk: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!

    private fun text(id: Int) = find<TextView>(id).text.toString()

    /**
     * A null argument leaves that field's text as it was, so later presses reuse the earlier
     * input.
     */
    private fun touchStart(name: String? = null, password: String? = null) {
        name?.let { find<EditText>(R.id.ed_name_wifi).setText(it) }
        password?.let { find<EditText>(R.id.ed_password_wifi).setText(it) }
        val button = find<Button>(R.id.btn_start)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Shows the pressed scale from Tools.clickScaleView before the release fires the click.
        assertEquals(0.9f, button.scaleX)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(1f, button.scaleX)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertLayout(started: Boolean) {
        assertEquals(if (started) "Stop" else "Start", text(R.id.btn_start))
        assertEquals(if (started) "on" else "off", text(R.id.txt_on_off))
        assertEquals(!started, find<EditText>(R.id.ed_name_wifi).isEnabled)
        assertEquals(!started, find<EditText>(R.id.ed_password_wifi).isEnabled)
        // Both states expect Wi-Fi off, since the screen has already turned it off when it opens.
        assertFalse(wifiManager.isWifiEnabled)
    }

    @Test
    fun openShowsMainScreenWithWifiOff() {
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainContainer) is MainFragment)
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(R.id.ed_name_wifi))
        assertLayout(started = false)
    }

    @Test
    fun startBelowOreoWarnsOnBadNameOrPassword() {
        setSdk(Build.VERSION_CODES.N_MR1)
        touchStart(name = " ", password = "12345678")
        // A name of only a space counts as blank, even though the password is valid.
        assertEquals(activity.getString(R.string.name_wifi_blank), text(R.id.txt_warning))
        touchStart(name = "Hotspot", password = "")
        assertEquals(activity.getString(R.string.pass_wifi_blank), text(R.id.txt_warning))
        // "Hotspot" stays from the last press, and the 7-character password fails the 8-character
        // minimum.
        touchStart(password = "1234567")
        assertEquals(activity.getString(R.string.atleast_8_character), text(R.id.txt_warning))
        // Failed checks never leave the screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertLayout(started = false)

        touchStart(password = "12345678")
        // A valid press clears the last warning.
        assertEquals("", text(R.id.txt_warning))
        assertLayout(started = true)
    }

    @Test
    fun startBelowOreoSavesInputAndAsksForWriteSettings() {
        setSdk(Build.VERSION_CODES.N_MR1)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        touchStart(name = "Hotspot", password = "secret123")

        val preferences = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
        // The input is saved under these keys even though the start then stops to ask for
        // permission.
        assertEquals("Hotspot", preferences.getString("KEY_WIFI_NAME", null))
        assertEquals("secret123", preferences.getString("KEY_PASSWORD", null))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.action)
        assertEquals("package:" + app.packageName, request.intent.dataString)
        // The fragment must use this request code for the settings screen.
        assertEquals(111, request.requestCode)
        assertLayout(started = false)
    }

    @Test
    fun startFromOreoOpensTetherSettings() {
        // From Oreo on, blank name and password are not checked, and the press goes straight to
        // the system tethering screen.
        touchStart(name = "", password = "")
        assertEquals("com.android.settings.TetherSettings", shadowOf(activity).nextStartedActivity.component!!.className)
        assertLayout(started = true)
    }

    @Test
    fun startWithoutNetworkAsksForMobileData() {
        // With no active network, haveNetworkConnection is false, so the fragment asks for mobile
        // data.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        touchStart()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.pls_turn_on_3g), (dialog.findViewById<TextView>(android.R.id.message))!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Declining closes the dialog and leaves this warning.
        assertEquals(activity.getString(R.string.you_must_turn_on_mobile_data), text(R.id.txt_warning))

        touchStart()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Accepting opens the system data usage screen instead of starting.
        assertEquals("com.android.settings.Settings\$DataUsageSummaryActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertLayout(started = false)
    }

    @Test
    fun stopBelowOreoResetsLayoutAndWifi() {
        setSdk(Build.VERSION_CODES.N_MR1)
        touchStart(name = "Hotspot", password = "12345678")
        assertLayout(started = true)
        // A second press on the started button stops the hotspot.
        touchStart()
        assertLayout(started = false)
    }

    @Test
    fun failingHotspotCallBelowOreoKeepsTheLayout() {
        setSdk(Build.VERSION_CODES.N_MR1)
        val hotspot = HotspotWifiManager()
        // The fragment looks up the Wi-Fi service when pressed, so it gets this subclass.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, hotspot)
        hotspot.refused = true
        touchStart(name = "Hotspot", password = "12345678")
        // A refused start leaves the button at Start.
        assertEquals("Start", text(R.id.btn_start))

        hotspot.refused = false
        touchStart()
        assertEquals("Stop", text(R.id.btn_start))
        hotspot.refused = true
        touchStart()
        // A refused stop keeps the started layout.
        assertLayout(started = true)
    }
}
