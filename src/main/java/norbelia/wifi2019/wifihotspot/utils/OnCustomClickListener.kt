/*
 * Callback that Tools.clickScaleView calls when a touch on the view is released.
 */
package norbelia.wifi2019.wifihotspot.utils

import android.view.MotionEvent
import android.view.View

interface OnCustomClickListener {
    fun OnCustomClick(v: View?, event: MotionEvent?)
}
