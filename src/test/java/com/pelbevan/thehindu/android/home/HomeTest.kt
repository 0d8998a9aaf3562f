/*
 * Tests the home screen for a user who has already chosen an edition. It covers the bottom tabs
 * and back navigation, the issue grid and load-more, date picking by access type, offline retry,
 * deep links into the reader, and supplements. paid logs in and makes Composer report an Access
 * value; tearDown clears that static hook so no other test sees it. The helpers read the fragment
 * currently in fragment_home_page_container and wait for the grid to reach an expected size: 29
 * items on first load and 39 after one press of continue_btn.
 */
package com.pelbevan.thehindu.android.home

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.SupplementsActivity
import com.pelbevan.thehindu.android.app.fragments.CustomDownloadsFragment
import com.pelbevan.thehindu.android.app.fragments.FavoritesFragment
import com.pelbevan.thehindu.android.app.fragments.IssuesFragment
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.valtalia.enews.reader.ReaderActivity
import io.piano.android.composer.Composer
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Set by home(), so every test calls home before using the helpers that read it.
     */
    private lateinit var a: HomePageActivity

    @Before fun setUp() {
        // Grants POST_NOTIFICATIONS on the object fresh() returns, before the home screen is
        // built.
        shadowOf(TestSupport.fresh()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestSupport.prefs.apply { setFirstInstall(false); selectedEdition = "bl_chennai" }
    }

    @After fun tearDown() { Composer.testResponseVariables = null }

    private fun paid(access: String = "PAIDUSER") {
        // Composer.testResponseVariables is static; the Access value defaults to PAIDUSER, and
        // dateButtonByAccess passes FTUSER.
        TestSupport.logIn(); Composer.testResponseVariables = { mapOf("Access" to access) }
    }

    private fun home(intent: Intent? = null) {
        a = Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get()
    }

    /**
     * Advances 100 ms of fake time rather than only running due tasks, so short posted delays also
     * complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun shown() = a.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container)
    /**
     * Looks up views inside the fragment currently shown; it throws if no fragment is shown.
     */
    private fun <T : View> view(id: Int): T = shown()!!.requireView().findViewById(id)
    private fun grid(size: Int): RecyclerView {
        val rv = view<RecyclerView>(R.id.previous_editions_list)
        // Items load asynchronously, so the wait is on the adapter count, not on the list
        // existing.
        TestSupport.waitFor { rv.adapter?.itemCount == size }
        return rv
    }
    private fun started(from: Activity = a): Intent {
        var i: Intent? = null
        // Polls until a start is popped. Each call consumes one start, so tests that expect two
        // starts call it twice.
        TestSupport.waitFor { i = shadowOf(from).nextStartedActivity; i != null }
        return i!!
    }
    private fun reader(i: Intent): String? {
        // The intent is checked by resolving it through the package manager, so it must be routed
        // to ReaderActivity by the manifest.
        assertEquals(ReaderActivity::class.java.name, a.packageManager.resolveActivity(i, 0)?.activityInfo?.name)
        return i.getStringExtra("issueId")
    }
    private fun tapCover() = view<View>(R.id.item_image).performClick()

    @Test fun tabsBackAndSwitches() {
        home()
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(4, nav.menu.size())
        // The bottom bar has four items, and the quiz item is absent.
        assertNull(nav.menu.findItem(R.id.action_quiz))
        nav.selectedItemId = R.id.action_new_downloads; idle()
        assertTrue(shown() is CustomDownloadsFragment)
        nav.selectedItemId = R.id.action_favorites; idle()
        assertTrue(shown() is FavoritesFragment)
        // The favourites list loads asynchronously; its empty state is awaited rather than read at
        // once.
        TestSupport.waitFor { view<View>(R.id.noData).visibility == View.VISIBLE }
        // Back from a tab other than issues returns to the issues tab.
        a.onBackPressed(); idle()
        assertTrue(shown() is IssuesFragment)
        a.goToLogin(); idle()
        assertTrue(shown() is SettingsFragment)
        a.goToHome(); idle()
        assertTrue(shown() is IssuesFragment)
    }

    @Test fun deepLinkOpensNewestOnce() {
        paid()
        home(Intent(Intent.ACTION_VIEW, Uri.parse("https://epaper.publisher.example/editions?reader=yes")))
        assertEquals("bl_chennai_20261217", reader(started()))
        // After the deep link has opened the reader once, loading more and idling must start
        // nothing further, as checked below.
        view<View>(R.id.continue_btn).performClick()
        grid(39)
        idle()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun issuesCoverGridAndLoadMore() {
        home()
        grid(29)
        // The cover title combines the edition name with the newest date.
        assertEquals("BusinessLine - Chennai, 17 Dec 2026", view<TextView>(R.id.item_title).text.toString())
        view<View>(R.id.continue_btn).performClick()
        grid(39)
    }

    @Test fun loggedOutIsSentToLogin() {
        home(); grid(29)
        // A logged-out tap on the cover opens settings instead of the reader; load_more does the
        // same below.
        tapCover(); idle()
        assertTrue(shown() is SettingsFragment)
        a.goToHome(); idle(); grid(29)
        view<View>(R.id.load_more).performClick(); idle()
        assertTrue(shown() is SettingsFragment)
    }

    @Test fun dateButtonByAccess() {
        paid("FTUSER"); home(); grid(29)
        view<View>(R.id.load_date).performClick()
        // For FTUSER access the date button shows an AlertDialog instead of a date picker.
        assertTrue(ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog)
        TestSupport.prefs.accessType = ""
        view<View>(R.id.load_date).performClick()
        val picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        // With access cleared, a DatePickerDialog opens. Its range must span about a year: 364 to
        // 367 days at 86,400,000 ms per day, which allows for leap years and time-of-day offsets.
        assertTrue(picker.maxDate - picker.minDate in 364L * 86400000..367L * 86400000)
    }

    @Test fun offlineThenRetry() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The network is marked inactive before the screen is built, so the first load shows the
        // offline layout.
        shadowOf(cm).setDefaultNetworkActive(false)
        home(); idle()
        assertEquals(View.VISIBLE, view<View>(R.id.no_network_layout).visibility)
        shadowOf(cm).setDefaultNetworkActive(true)
        view<View>(R.id.retry).performClick()
        // After retry, the issue layout is visible at once, while the grid still fills
        // asynchronously below.
        assertEquals(View.VISIBLE, view<View>(R.id.issue_layout).visibility)
        grid(29)
    }

    @Test fun supplementsSeveralOneNone() {
        paid(); home()
        val rv = grid(29)
        tapCover()
        val several = started()
        assertEquals(SupplementsActivity::class.java.name, several.component?.className)
        // A cover with several supplements opens SupplementsActivity with all seven of them in the
        // DATA extra.
        assertEquals(7, (several.getSerializableExtra("DATA") as List<*>).size)
        idle()
        // The first grid item opens the reader directly for the 20261216 issue instead of a list
        // of supplements.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("bl_chennai_20261216", reader(started()))
        (shown() as IssuesFragment).checkIfHasSupplements("2020-01-01T00:00:00Z")
        TestSupport.waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        idle()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun supplementsScreen() {
        paid(); home(); grid(29)
        tapCover()
        val s = Robolectric.buildActivity(SupplementsActivity::class.java, started()).setup().get()
        val rv = s.findViewById<RecyclerView>(R.id.supplements_recycler)
        // Creates and binds a fresh view holder for position p outside the list, so any row can be
        // read without scrolling.
        fun row(p: Int) = rv.adapter!!.createViewHolder(rv, 0).also { rv.adapter!!.bindViewHolder(it, p) }.itemView
        fun title(p: Int) = row(p).findViewById<TextView>(R.id.item_title).text.toString()
        assertEquals(listOf("Chennai", "Chennai Special", "Agri Business"), listOf(title(0), title(1), title(6)))
        row(2).performClick()
        // The third row opens the reader for its own supplement issue.
        assertEquals("bl_chennai-money_20261217", reader(started(s)))
        s.findViewById<View>(R.id.close).performClick()
        assertTrue(s.isFinishing)
    }
}
