/*
 * Base type for the app's screens, giving BaseActivity a hook to call on Back and declaring the
 * navigation calls that the tests make on the activity.
 */
package norbelia.wifi2019.wifihotspot.fragments

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Called by BaseActivity on the fragment in mainContainer when Back pops the back stack.
     */
    open fun onBackPressed() {
    }

    /**
     * Fragment moves by tag or back stack name, with an animation constant and, in some overloads,
     * a container resource id.
     */
    interface ChangeFragmentListener {
        fun existForegroundFragment(tag: String): Boolean

        fun addFragment(fragment: BaseFragment, animation: Int)

        fun addFragment(fragment: BaseFragment, animation: Int, resId: Int)

        fun addFragmentWithTarget(parent: BaseFragment, child: BaseFragment, animation: Int, fragmentCode: Int)

        fun changeFragment(fragment: BaseFragment, animation: Int)

        fun changeFragment(fragment: BaseFragment, animation: Int, resId: Int)

        fun replaceChildFragment(fragment: BaseFragment, animation: Int, parentFragment: BaseFragment)

        fun replaceChildFragment(fragment: BaseFragment, animation: Int, parentFragment: BaseFragment, resId: Int)

        /**
         * The tests show the activity's version popping down to the named entry and leaving that
         * entry's fragment showing.
         */
        fun popBackStackFragment(stackName: String)

        /**
         * Unlike popBackStackFragment, the named entry is removed as well.
         */
        fun popBackStackInclusiveFragment(stackName: String)

        fun popToRootFragments()

        fun popBackStackFragments()
    }
}
