/*
 * Robolectric tests for the first-run onboarding screens. They check that dragging past the last
 * of four pager pages finishes the screen and starts the home page only when FROMSETTINGS is
 * false. They also check that the five-page helper flow goes on to home from its continue button.
 * Each test opens its screen through open, which builds it with a FROMSETTINGS extra and lets
 * posted main-looper work run, and then reads the activity it started from its shadow with next.
 */
package com.pelbevan.thehindu.android.firstrun

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingHelperActivity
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

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {
    @Before fun setUp() { TestSupport.fresh() }

    /**
     * setup() takes the activity through create, start, resume and visible. Idling the main looper
     * afterwards runs work the screen posted during those steps, so assertions see the settled
     * screen.
     */
    private fun <T : Activity> open(type: Class<T>, fromSettings: Boolean): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("FROMSETTINGS", fromSettings)
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Pops the next started activity from the shadow's queue and returns its class name, or null
     * if nothing was started. Popping means a second call sees the start after that one.
     */
    private fun next(screen: Activity) = shadowOf(screen).nextStartedActivity?.component?.className

    /**
     * EXACTLY mode gives the pager a fixed size, so the fake drag below is measured against a
     * known page width.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /** Swipes to the last page, then drags past it. */
    private fun swipePastEnd(fromSettings: Boolean): OnBoardingActivity {
        val screen = open(OnBoardingActivity::class.java, fromSettings)
        val pager = screen.findViewById<ViewPager>(R.id.viewpager)
        // Four pages, so index 3 is the last one that setCurrentItem(3) jumps to.
        assertEquals(4, pager.adapter!!.count)
        // Measures and lays the pager out at 480 by 800, so a 100 px drag is a defined part of one
        // page width.
        pager.measure(exactly(480), exactly(800)); pager.layout(0, 0, 480, 800)
        pager.setCurrentItem(3, false)
        // The screen must not be finishing yet, so the finish asserted after the drag can only
        // come from the drag.
        assertFalse(screen.isFinishing)
        // A negative dx pulls the content left, toward a page after the last one; that overscroll
        // is what makes the screen finish.
        pager.beginFakeDrag(); pager.fakeDragBy(-100f); pager.endFakeDrag()
        assertTrue(screen.isFinishing)
        return screen
    }

    @Test fun swipingPastLastPageOpensHome() {
        assertEquals(HomePageActivity::class.java.name, next(swipePastEnd(false)))
        // Opened from settings, the screen still finishes (asserted inside swipePastEnd) but
        // starts nothing, so next returns null.
        assertNull(next(swipePastEnd(true)))
    }

    @Test fun helperPagesContinueToHome() {
        val screen = open(OnBoardingHelperActivity::class.java, false)
        // The pager and its tab strip must agree on five pages.
        assertEquals(5, screen.findViewById<ViewPager>(R.id.viewPager2).adapter!!.count)
        assertEquals(5, screen.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        screen.findViewById<View>(R.id.continue_btn).performClick()
        assertEquals(HomePageActivity::class.java.name, next(screen))
        assertTrue(screen.isFinishing)
    }
}
