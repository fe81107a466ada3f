/*
 * Shows two-button confirmation dialogs through one shared instance reached with getInstance; the
 * private constructor stops other code making more.
 */
package norbelia.wifi2019.wifihotspot.utils

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

class VinhDialog private constructor() {

    fun showDialogConfirmTheme(activity: Activity?, message: Int, yes: Int, no: Int, theme: Int,
                               onYes: DialogInterface.OnClickListener, onNo: DialogInterface.OnClickListener) {
        // A null activity throws NullPointerException here; message, labels and theme are all
        // resource ids.
        AlertDialog.Builder(activity!!, theme)
                .setMessage(message)
                .setPositiveButton(yes, onYes)
                .setNegativeButton(no, onNo)
                .show()
    }

    companion object {
        private val instance = VinhDialog()

        @JvmStatic
        fun getInstance(): VinhDialog = instance
    }
}
