/*
 * Hosts the app's single screen: on create it sets the layout, readies the shared preferences and
 * puts MainFragment into place through BaseActivity with no animation.
 */
package norbelia.wifi2019.wifihotspot

import android.os.Bundle
import com.velrivel.basekotlinproject.BaseActivity
import norbelia.wifi2019.wifihotspot.fragments.MainFragment

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        VinhSharePreUtils.init(applicationContext)
        // The main screen is the one back stack entry, at which Back ends the app.
        if (savedInstanceState == null) {
            // A recreated activity gets its fragments back from the fragment manager, so adding
            // again would stack a second MainFragment.
            addFragment(MainFragment(), ANIMATION_NONE)
        }
    }
}
