/*
 * Tests the edition picker: which row is ticked for the stored edition, what each pick stores in
 * prefs and which screen, if any, opens next. choose() opens the screen with an optional
 * FROMSETTINGS extra and waits for the server's list. It then lays the list out so its rows exist,
 * checks the three edition names and the ticked row, taps the named row and waits for the screen
 * to finish.
 */
package com.pelbevan.thehindu.android.firstrun

import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import org.junit.Assert.assertEquals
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
class ChooseEditionTest {
    @Before fun setUp() { TestSupport.fresh() }

    /** Opens the screen, waits for the server's list and picks the row named [name]; returns the screen. */
    private fun choose(name: String, fromSettings: Boolean? = null, tickedRow: String? = null): ChooseEditionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseEditionActivity::class.java)
        // With fromSettings null the extra is left out entirely, so the screen sees no extra
        // rather than false.
        fromSettings?.let { intent.putExtra("FROMSETTINGS", it) }
        val screen = Robolectric.buildActivity(ChooseEditionActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        TestSupport.waitFor { list.adapter != null }
        // The list has no child rows to read until it is measured and laid out; 480 by 1600 fits
        // all three editions.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        val rows = (0 until list.childCount).associate {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.editionName).text.toString() to row.findViewById<ImageButton>(R.id.edition_select_btn)
        }
        // The names carry a leading space as the screen shows them.
        assertEquals(listOf(" Chennai", " Mumbai", " New Delhi"), rows.keys.toList())
        // A row counts as ticked when its button's drawable was made from ic_action_tick;
        // singleOrNull gives null when no row or more than one row is ticked.
        val ticked = rows.filterValues { shadowOf(it.drawable).createdFromResId == R.drawable.ic_action_tick }
        assertEquals(tickedRow, ticked.keys.singleOrNull())
        rows.getValue(name).performClick()
        TestSupport.waitFor { screen.isFinishing }
        return screen
    }

    private fun next(screen: ChooseEditionActivity) = shadowOf(screen).nextStartedActivity?.component?.className

    /**
     * A first pick with FROMSETTINGS false is expected to store the edition key and open
     * onboarding.
     */
    @Test fun firstChoiceStoresEditionAndOpensOnboarding() {
        val screen = choose(" Mumbai", false)
        assertEquals("bl_mumbai", TestSupport.prefs.selectedEdition)
        assertEquals(OnBoardingActivity::class.java.name, next(screen))
    }

    /**
     * Opened from settings, the stored Chennai is expected to be ticked, and picking New Delhi to
     * store bl_delhi and open Home.
     */
    @Test fun choiceFromSettingsOpensHome() {
        TestSupport.prefs.selectedEdition = "bl_chennai"
        assertEquals(HomePageActivity::class.java.name, next(choose(" New Delhi", true, " Chennai")))
        assertEquals("bl_delhi", TestSupport.prefs.selectedEdition)
    }

    /**
     * With no extra and an edition already stored, picking another is expected to store it and
     * finish without starting any screen.
     */
    @Test fun changedEditionFinishesAfterReview() {
        TestSupport.prefs.selectedEdition = "bl_chennai"
        val screen = choose(" Mumbai", tickedRow = " Chennai")
        assertEquals("bl_mumbai", TestSupport.prefs.selectedEdition)
        assertNull(next(screen))
        assertTrue(screen.isFinishing)
    }
}
