/*
 * Robolectric tests of BaseActivity's fragment navigation, run through MainActivity, whose launch
 * leaves MainFragment as the only back stack entry in mainContainer. Each test adds fragments
 * through the activity or straight through the manager, and then runs the main looper so that
 * commits take effect. It then checks the back stack count, which fragment is on top and which
 * fragments get onBackPressed.
 */
package norbelia.wifi2019.wifihotspot

import android.os.Looper
import android.support.v4.app.FragmentManager
import android.view.animation.TranslateAnimation
import norbelia.wifi2019.wifihotspot.fragments.BaseFragment
import norbelia.wifi2019.wifihotspot.fragments.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /** Counts the onBackPressed calls that BaseActivity makes on it. */
    class BackCounter : BaseFragment() {
        var backs = 0

        override fun onBackPressed() {
            backs++
        }
    }

    private lateinit var activity: MainActivity
    private lateinit var fragments: FragmentManager
    private lateinit var main: BaseFragment

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragments = activity.supportFragmentManager
        main = fragments.findFragmentById(R.id.mainContainer) as BaseFragment
    }

    /**
     * The activity's commits are queued, so assertions before this call would still see the old
     * state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun top() = fragments.findFragmentById(R.id.mainContainer)

    private fun addNamed(fragment: BaseFragment, name: String) {
        // The tag and the back stack name are the same, so existForegroundFragment and the named
        // pops can find the entry.
        fragments.beginTransaction().add(R.id.mainContainer, fragment, name).addToBackStack(name).commit()
        idle()
    }

    @Test
    fun backPopsTheTopAndTellsTheFragmentShown() {
        val first = BackCounter()
        val second = BackCounter()
        activity.addFragment(first, activity.ANIMATION_NONE)
        activity.addFragment(second, activity.ANIMATION_NONE)
        idle()
        // The MainFragment entry plus one entry for each added fragment.
        assertEquals(3, fragments.backStackEntryCount)

        activity.onBackPressed()
        idle()
        // Only first, uncovered by the pop, gets onBackPressed; second is removed without a call.
        assertEquals(listOf(1, 0), listOf(first.backs, second.backs))
        assertEquals(2, fragments.backStackEntryCount)
        assertSame(first, top())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun addSetAndChangeFragments() {
        val added = MainFragment()
        activity.addFragment(added, activity.ANIMATION_SLIDE_RIGHT_TO_LEFT)
        // The commit runs at once so the new view's slide animation can be read before anything
        // else replaces it.
        fragments.executePendingTransactions()
        assertTrue(added.view!!.animation is TranslateAnimation)
        assertEquals(2, fragments.backStackEntryCount)
        activity.setFragment(BackCounter(), activity.ANIMATION_NONE)
        activity.addFragment(BackCounter(), activity.ANIMATION_SLIDE_TOP_TO_BOTTOM, R.id.mainContainer)
        idle()
        // Only one of the two calls above adds a back stack entry, taking the count from 2 to 3.
        assertEquals(3, fragments.backStackEntryCount)

        val changed = BackCounter()
        activity.changeFragment(changed, activity.ANIMATION_SLIDE_BOTTOM_TO_TOP)
        idle()
        // The manager holds only the new fragment, yet all three back stack entries remain.
        assertEquals(listOf(changed), fragments.fragments)
        assertEquals(3, fragments.backStackEntryCount)
    }

    @Test
    fun replaceChildFragmentPopsBackToParent() {
        val child = BackCounter()
        activity.replaceChildFragment(child, activity.ANIMATION_SLIDE_LEFT_TO_RIGHT, main)
        idle()
        // The child replaces main outright instead of sitting above it.
        assertEquals(listOf(child), fragments.fragments)
        fragments.popBackStackImmediate()
        // Popping reverses the replace and brings main back as the only fragment.
        assertEquals(listOf(main), fragments.fragments)
    }

    @Test
    fun addFragmentWithTargetSetsParent() {
        val child = BackCounter()
        // 7 is handed back later as the target request code.
        activity.addFragmentWithTarget(main, child, activity.ANIMATION_NONE, 7)
        idle()
        assertSame(main, child.targetFragment)
        assertEquals(7, child.targetRequestCode)
        assertSame(child, top())
        assertEquals(2, fragments.backStackEntryCount)
    }

    @Test
    fun namedPopsAndForegroundLookUp() {
        addNamed(BackCounter(), "a")
        addNamed(BackCounter(), "b")
        assertTrue(activity.existForegroundFragment("b"))
        assertFalse(activity.existForegroundFragment("c"))

        activity.popBackStackFragment("a")
        idle()
        // Popping down to "a" removes "b" and leaves "a" showing.
        assertFalse(activity.existForegroundFragment("b"))
        assertTrue(activity.existForegroundFragment("a"))

        activity.popBackStackInclusiveFragment("a")
        idle()
        assertFalse(activity.existForegroundFragment("a"))
        // The launch entry is all that remains: 3 entries, then 2, then 1.
        assertEquals(1, fragments.backStackEntryCount)
    }

    @Test
    fun popToRootAndPopBackStackFragments() {
        val below = BackCounter()
        activity.addFragment(below, activity.ANIMATION_NONE)
        activity.addFragment(BackCounter(), activity.ANIMATION_NONE)
        idle()
        activity.popBackStackFragments()
        idle()
        // One pop, 3 entries to 2, and below is told because it is uncovered.
        assertEquals(1, below.backs)
        assertEquals(2, fragments.backStackEntryCount)

        activity.popToRootFragments()
        // No idle is needed here, because this pop takes effect at once.
        assertEquals(1, fragments.backStackEntryCount)
        assertSame(main, top())
        // At the root a further pop keeps the last entry, so MainFragment is never removed this
        // way.
        activity.popBackStackFragments()
        idle()
        assertEquals(1, fragments.backStackEntryCount)
    }
}
