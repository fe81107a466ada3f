/*
 * Holds one private SharedPreferences file named after the package; init must run before
 * putString, or the lateinit field throws UninitializedPropertyAccessException.
 */
package norbelia.wifi2019.wifihotspot

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's shared preferences, readied by MainActivity with init(context).
 */
object VinhSharePreUtils {

    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun putString(key: String, value: String) {
        // apply() writes to disk in the background and does not report failure.
        preferences.edit().putString(key, value).apply()
    }
}
