/*
 * Lets the user name a Wi-Fi hotspot, set its password and start or stop it, then keeps the
 * button, status text and input fields in step with the hotspot state. A tap on the start button
 * runs clickStartStop, which either stops the hotspot or goes through validation, the
 * write-settings permission and a mobile data check before actionStartWifi. Below API 26 the
 * hotspot is toggled by calling setWifiApEnabled on WifiManager through reflection, using the name
 * and password captured by checkNameAndPass. From API 26 on, the system tethering settings screen
 * is opened instead. The flag isWifiStarted decides whether the next tap starts or stops.
 */
package norbelia.wifi2019.wifihotspot.fragments

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.TextInputEditText
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import norbelia.wifi2019.wifihotspot.R
import norbelia.wifi2019.wifihotspot.VinhSharePreUtils
import norbelia.wifi2019.wifihotspot.utils.OnCustomClickListener
import norbelia.wifi2019.wifihotspot.utils.Tools
import norbelia.wifi2019.wifihotspot.utils.VinhDialog

class MainFragment : BaseFragment(), OnCustomClickListener {

    /**
     * Filled only by checkNameAndPass and later read by setWifiTetheringEnabled to build the
     * hotspot configuration, so validation must run before a reflective start.
     */
    private var text_wifiname: String = ""
    private var text_password: String = ""
    private var isClickRequireNetwork: Boolean = false
    /**
     * Set to true only by setLayoutAfterStartWifi and to false by actionStopWifi, so it tracks the
     * layout shown rather than the real radio state.
     */
    private var isWifiStarted: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Tools.turnOffWifi(context)
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view!!.findViewById(R.id.ed_name_wifi) as EditText).setText(Tools.getDeviceName())
        Tools.clickScaleView(this.view!!.findViewById(R.id.btn_start) as Button, this)

    }

    /**
     * Only the start button is handled; touches on any other view, or a null view, fall through
     * the when and do nothing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {
            R.id.btn_start ->
                clickStartStop()
        }
    }


    private fun clickStartStop() {
        Tools.turnOffWifi(context)
        when {
            isWifiStarted -> actionStopWifi()
            // Below API 26 the name and password are validated first and nothing else happens if
            // validation fails. From API 26 on, turnOn3g runs without validation, because the
            // settings screen takes the credentials there.
            Tools.getSdkVersion() < Build.VERSION_CODES.O ->
                when {
                    checkNameAndPass() -> youDesirePermissionCode(activity!!)
                }
            else -> turnOn3g()
        }
    }

    /**
     * Saves the credentials, then starts only if the app can already write system settings;
     * otherwise it asks for that right and returns without starting.
     */
    private fun youDesirePermissionCode(context: Activity) {
        //save name and password in share pref
        VinhSharePreUtils.putString("KEY_WIFI_NAME", text_wifiname)
        VinhSharePreUtils.putString("KEY_PASSWORD", text_password)

        // From API 23 on, the write-settings right is checked with Settings.System.canWrite. Below
        // that, it is checked as an ordinary permission.
        val permission: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(context)
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
        }
        when {
            permission -> turnOn3g()
            // From API 23 on, the right is granted on a system screen for this package, opened for
            // a result with request code 111. The same code is used below for the permission
            // request.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivityForResult(intent, 111)
            }
            else -> ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_SETTINGS), 111)
        }
    }

    /**
     * Checks run in order and stop at the first failure, so a blank name and a blank password show
     * only the name warning. On success the warning text is cleared.
     */
    private fun checkNameAndPass(): Boolean {
        text_wifiname = (view!!.findViewById(R.id.ed_name_wifi) as EditText).text.toString()
        text_password = (view!!.findViewById(R.id.ed_password_wifi) as TextInputEditText).text.toString()
        when {
            Tools.isBlank(text_wifiname) -> {
                (view!!.findViewById(R.id.txt_warning) as TextView).text = context?.resources?.getString(R.string.name_wifi_blank)
                return false
            }
            Tools.isBlank(text_password) -> {
                (view!!.findViewById(R.id.txt_warning) as TextView).text = context?.resources?.getString(R.string.pass_wifi_blank)
                return false
            }
            // For example, "abc1234" has 7 characters and is rejected, while "abcd1234" passes.
            text_password.length < 8 -> {
                (view!!.findViewById(R.id.txt_warning) as TextView).text = context?.resources?.getString(R.string.atleast_8_character)
                return false
            }
            else -> {
                (view!!.findViewById(R.id.txt_warning) as TextView).text = ""
                return true
            }
        }

    }

    /**
     * Restores the stopped layout: Start text, Off status and editable fields.
     */
    private fun actionStopWifi() {
        (view!!.findViewById(R.id.btn_start) as Button).text = resources.getString(R.string.start)
        (view!!.findViewById(R.id.btn_start) as Button).background = context?.resources?.getDrawable(R.drawable.background_start)
        isWifiStarted = false
        (view!!.findViewById(R.id.txt_on_off) as TextView).text = resources.getString(R.string.off);
        (view!!.findViewById(R.id.txt_on_off) as TextView).setTextColor(resources.getColor(R.color.colorPrimary))
        (view!!.findViewById(R.id.ed_name_wifi) as EditText).isEnabled = true
        (view!!.findViewById(R.id.ed_password_wifi) as TextInputEditText).isEnabled = true
        // Below API 26 the hotspot was started by reflection, so it is stopped the same way, and
        // the started layout comes back if that fails. From 26 on, only the layout and flag are
        // reset here.
        if (Tools.getSdkVersion() < Build.VERSION_CODES.O && !setWifiTetheringEnabled(false)) {
            setLayoutAfterStartWifi()
        }

        Tools.turnOffWifi(context)
    }

    /**
     * Mirror of the stopped layout: Stop text, On status and locked fields so the credentials
     * cannot change while the hotspot runs.
     */
    private fun setLayoutAfterStartWifi() {
        (view!!.findViewById(R.id.btn_start) as Button).text = resources.getString(R.string.stop)
        (view!!.findViewById(R.id.btn_start) as Button).setTextColor(resources.getColor(R.color.white))
        (view!!.findViewById(R.id.btn_start) as Button).background = context?.resources?.getDrawable(R.drawable.background_normal)
        isWifiStarted = true
        (view!!.findViewById(R.id.txt_on_off) as TextView).text = resources.getString(R.string.on)
        (view!!.findViewById(R.id.txt_on_off) as TextView).setTextColor(resources.getColor(R.color.line_color))
        (view!!.findViewById(R.id.ed_name_wifi) as EditText).isEnabled = false
        (view!!.findViewById(R.id.ed_password_wifi) as TextInputEditText).isEnabled = false
    }

    /**
     * Returns false only when the reflective call throws; if no method with that name exists, the
     * loop ends and true is still returned.
     */
    private fun setWifiTetheringEnabled(enable: Boolean): Boolean {
        val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Starting turns station Wi-Fi off. Stopping turns it back on only when it is currently
        // off.
        if (enable)
            wifiManager.isWifiEnabled = !enable
        else {
            if (!wifiManager.isWifiEnabled)
            //check wifi enable or not
                wifiManager.isWifiEnabled = !enable
        }
        // Scans the declared methods of the WifiManager runtime class for one named
        // setWifiApEnabled and invokes the first match with the config and the flag.
        for (item in wifiManager.javaClass.declaredMethods) {
            if (item.name == "setWifiApEnabled") {
                val netConfig = WifiConfiguration()
                // If both the name and the password are empty, a default WifiConfiguration with no
                // SSID or key is passed.
                if (text_wifiname.isNotEmpty() || text_password.isNotEmpty()) {
                    netConfig.SSID = text_wifiname //tên wifi
                    netConfig.preSharedKey = text_password//mật khẩu wifi
                    netConfig.hiddenSSID = false //cho phép tìm ssid
                    netConfig.status = WifiConfiguration.Status.ENABLED
                    //chỉ cho phép kết nối với các kiểu sau
                    netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                }
                // A failing reflective call is logged and reported as false, so the caller keeps
                // the layout it had.
                try {
                    item.invoke(wifiManager, netConfig, enable)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
                // Stops after the first matching method, so it is invoked at most once.
                break
            }
        }
        return true

    }

    /**
     * Starts the hotspot only when a network connection is present. Otherwise it asks the user to
     * enable mobile data, and the hotspot is not started from the dialog.
     */
    private fun turnOn3g() {
        Tools.turnOffWifi(context)
        isClickRequireNetwork = false
        when (Tools.haveNetworkConnection(context)) {
            true -> {
                actionStartWifi()
            }
            else ->
                //hiện dialog hỏi bật 3g
                VinhDialog.getInstance().showDialogConfirmTheme(activity, R.string.pls_turn_on_3g, R.string.yes, R.string.no,
                    R.style.Theme_AppCompat_Dialog_Alert,
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        run {
                            val intent = Intent(Intent.ACTION_MAIN)
                            // Points an explicit intent at the data usage screen of the settings
                            // app. The new-task flag is set because the intent is started as its
                            // own task.
                            intent.component = ComponentName("com.android.settings", "com.android.settings.Settings\$DataUsageSummaryActivity")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                        }
                    }, DialogInterface.OnClickListener { dialogInterface, i ->
                    run {
                        // Declining only closes the dialog and shows a warning, leaving the layout
                        // in the stopped state.
                        dialogInterface.dismiss()
                        (view!!.findViewById(R.id.txt_warning) as TextView).text = context?.resources?.getString(R.string.you_must_turn_on_mobile_data)
                    }
                })
        }
    }

    private fun actionStartWifi() {
        when {
            Tools.getSdkVersion() < Build.VERSION_CODES.O -> {
                // The started layout is shown only if the reflective call did not throw.
                if (setWifiTetheringEnabled(true))
                    setLayoutAfterStartWifi()
            }
            else -> {
                // From API 26 on, the started layout is applied as soon as the settings screen is
                // launched, whether or not the user turns the hotspot on there.
                goToSettingOpenWifi()
                setLayoutAfterStartWifi()
            }
        }
    }

    /**
     * Opens the settings app's tether screen by explicit component, so the user can switch the
     * hotspot on by hand.
     */
    private fun goToSettingOpenWifi() {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.component = ComponentName("com.android.settings", "com.android.settings.TetherSettings")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

    }

}
