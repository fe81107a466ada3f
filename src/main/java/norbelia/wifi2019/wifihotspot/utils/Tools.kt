/*
 * Stateless Android helpers used by the screens: Wi-Fi switch-off, the device name, a
 * press-to-shrink touch handler, and checks for SDK level, blank text and a live Wi-Fi or mobile
 * connection.
 */
package norbelia.wifi2019.wifihotspot.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.view.MotionEvent
import android.view.View

object Tools {

    fun turnOffWifi(context: Context?) {
        // A null context or a missing service turns the call into a no-op.
        val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        wifiManager?.isWifiEnabled = false
    }

    /**
     * MainFragmentTest expects this as the default hotspot name.
     */
    fun getDeviceName(): String = Build.MANUFACTURER + " " + Build.MODEL

    /**
     * The view shrinks while pressed and comes back on release or cancel. Only a release calls the
     * listener.
     */
    fun clickScaleView(view: View, listener: OnCustomClickListener) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setScale(v, 0.9f)
                MotionEvent.ACTION_UP -> {
                    setScale(v, 1f)
                    listener.OnCustomClick(v, event)
                }
                MotionEvent.ACTION_CANCEL -> setScale(v, 1f)
            }
            // Every event is consumed, so the view's own click listener never runs and ACTION_MOVE
            // changes nothing.
            true
        }
    }

    private fun setScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }

    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    fun isBlank(text: String?): Boolean = text.isNullOrBlank()

    fun haveNetworkConnection(context: Context?): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = connectivityManager?.activeNetworkInfo ?: return false
        // A connected Ethernet or other type counts as no connection, as do a null context and no
        // active network.
        return info.isConnected && (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE)
    }
}
