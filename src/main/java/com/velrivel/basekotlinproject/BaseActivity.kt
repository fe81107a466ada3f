/*
 * Hosts BaseFragment screens in one activity and carries out the screen changes that fragments
 * request through the ChangeFragmentListener callbacks. Each add, replace or remove starts from
 * getCustomFragmentTransaction, which turns an ANIMATION_ code into enter, exit, pop-enter and
 * pop-exit animations, and then commits. The add and child-replacing methods record the
 * transaction on the back stack under the fragment's tag, while setFragment and changeFragment do
 * not. Back presses and popBackStackFragments pop one entry and then call onBackPressed on the
 * fragment left in mainContainer.
 */
package com.velrivel.basekotlinproject

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.util.Log
import norbelia.wifi2019.wifihotspot.R
import norbelia.wifi2019.wifihotspot.fragments.BaseFragment

/**
 * Overloads without a resId put fragments into R.id.mainContainer, so a subclass layout using them
 * needs a view with that id.
 */
open class BaseActivity : AppCompatActivity(), BaseFragment.ChangeFragmentListener {

    /**
     * The lookup uses the same tags that the add and replace methods below pass with each
     * fragment.
     */
    override fun existForegroundFragment(tag: String): Boolean {
        return supportFragmentManager.findFragmentByTag(tag) != null
    }

    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        Log.d("dsk123", "count fragment " + count)
        // With 3 entries, back pops to 2 and the fragment now in mainContainer gets the call. With
        // exactly 1 entry left, back ends the whole process instead.
        if (count != 1) {
            supportFragmentManager.popBackStackImmediate()
            // The pop is applied at once, so this lookup finds the fragment now shown. The !!
            // throws if the container is empty or holds a non-BaseFragment.
            val fragment = (supportFragmentManager.findFragmentById(R.id.mainContainer) as BaseFragment?)!!
            fragment.onBackPressed()
        } else {
            System.exit(0)
            super.onBackPressed()
        }
    }

    /**
     * No back-stack entry is made, so a back press does not undo this add. commit only schedules
     * the transaction.
     */
    fun setFragment(fragment: BaseFragment, animation: Int) {
        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.add(R.id.mainContainer, fragment, fragment.tag)
        fragmentTransaction.commit()
    }


    fun setFragment(fragment: BaseFragment, animation: Int, resId: Int) {
        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.add(resId, fragment, fragment.tag)
        fragmentTransaction.commit()
    }


    /**
     * The entry is named with the fragment's tag, which is the name popBackStackFragment and
     * popBackStackInclusiveFragment look for.
     */
    override fun addFragment(fragment: BaseFragment, animation: Int) {
        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.add(R.id.mainContainer, fragment, fragment.tag)
        fragmentTransaction.addToBackStack(fragment.tag)
        fragmentTransaction.commit()
    }

    /**
     * The target link lets the child deliver a result to parent under fragmentCode. Calling
     * addToBackStack before add is fine because nothing takes effect until commit.
     */
    override fun addFragmentWithTarget(parent: BaseFragment, child: BaseFragment, animation: Int, fragmentCode: Int) {
        child.setTargetFragment(parent, fragmentCode)

        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.addToBackStack(child.tag)
        fragmentTransaction.add(R.id.mainContainer, child, child.tag)
        fragmentTransaction.commit()
    }

    override fun addFragment(fragment: BaseFragment, animation: Int, resId: Int) {
        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.add(resId, fragment, fragment.tag)
        fragmentTransaction.addToBackStack(fragment.tag)
        fragmentTransaction.commit()
    }

    /**
     * replace removes the fragments currently in the container and records no back-stack entry, so
     * back cannot restore them.
     */
    override fun changeFragment(fragment: BaseFragment, animation: Int) {
        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.replace(R.id.mainContainer, fragment, fragment.tag)
        fragmentTransaction.commit()
    }

    override fun changeFragment(fragment: BaseFragment, animation: Int, resId: Int) {

        val fragmentTransaction = getCustomFragmentTransaction(animation)
        fragmentTransaction.replace(resId, fragment, fragment.tag)
        fragmentTransaction.commit()
    }

    /**
     * Removal and add share one back-stack entry, so popping that entry puts parentFragment back
     * and removes the new fragment together.
     */
    override fun replaceChildFragment(fragment: BaseFragment, animation: Int, parentFragment: BaseFragment) {
        val fragmentTransaction = getCustomFragmentTransaction(animation)

        fragmentTransaction.remove(parentFragment)
        fragmentTransaction.add(R.id.mainContainer, fragment, fragment.tag)
        fragmentTransaction.addToBackStack(fragment.tag)

        fragmentTransaction.commit()
    }

    override fun replaceChildFragment(fragment: BaseFragment, animation: Int, parentFragment: BaseFragment, resId: Int) {

        val fragmentTransaction = getCustomFragmentTransaction(animation)

        fragmentTransaction.remove(parentFragment)
        fragmentTransaction.add(resId, fragment, fragment.tag)
        fragmentTransaction.addToBackStack(fragment.tag)

        fragmentTransaction.commit()
    }

    /**
     * Flag 0 pops every entry above the named one and keeps the named entry itself. The inclusive
     * version below also pops the named entry.
     */
    override fun popBackStackFragment(stackName: String) {
        supportFragmentManager.popBackStack(stackName, 0)
    }

    override fun popBackStackInclusiveFragment(stackName: String) {
        supportFragmentManager.popBackStack(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Each pop runs immediately, so the count drops on each pass. For example, 4 entries take 3
     * passes and leave only the first entry.
     */
    override fun popToRootFragments() {
        while (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
        }
    }


    /**
     * Same pop-and-notify step as onBackPressed, but with 1 entry left it does nothing instead of
     * exiting.
     */
    override fun popBackStackFragments() {
        val count = supportFragmentManager.backStackEntryCount
        Log.d("dsk123", "count fragment " + count)
        if (count != 1) {
            supportFragmentManager.popBackStackImmediate()
            val fragment = (supportFragmentManager.findFragmentById(R.id.mainContainer) as BaseFragment?)!!
            fragment.onBackPressed()
        }
    }


    /**
     * Any code other than 1 to 4, as well as ANIMATION_NONE, returns a transaction with no custom
     * animations.
     */
    private fun getCustomFragmentTransaction(animation: Int): FragmentTransaction {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        if (animation != ANIMATION_NONE) {
            if (animation == ANIMATION_SLIDE_RIGHT_TO_LEFT) {
                // The last two animations play when this entry is popped, mirroring the first two
                // so back slides the opposite way.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right)
            } else if (animation == ANIMATION_SLIDE_TOP_TO_BOTTOM) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom,
                        R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top)
            } else if (animation == ANIMATION_SLIDE_BOTTOM_TO_TOP) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top,
                        R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom)
            } else if (animation == ANIMATION_SLIDE_LEFT_TO_RIGHT) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right,
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left)
            }
        }

        return fragmentTransaction
    }


    /**
     * These codes are instance properties, not constants, so callers read them through a
     * BaseActivity reference.
     */
    var ANIMATION_NONE = 0
        private set
    val ANIMATION_SLIDE_RIGHT_TO_LEFT = 1
    val ANIMATION_SLIDE_TOP_TO_BOTTOM = 2
    val ANIMATION_SLIDE_BOTTOM_TO_TOP = 3
    val ANIMATION_SLIDE_LEFT_TO_RIGHT = 4
}
