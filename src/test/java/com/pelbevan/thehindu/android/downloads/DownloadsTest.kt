/*
 * Covers downloaded issues in Home's Downloads tab and in MainActivity, with one issue downloaded
 * before every test. setUp grants notification permission, signs in and blocks until openIssue
 * fires; downloadFailed throws, so a failed download fails setup with its error reason. tab() sets
 * the access answer, builds Home and switches the bottom navigation to Downloads, idling 100 ms
 * after each step. reader() takes the next started intent, checks it resolves to ReaderActivity
 * and returns its issueId extra.
 */
package com.pelbevan.thehindu.android.downloads

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.MainActivity
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.valtalia.administration.DownloadFragment
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.enewsportal.view.portal.NativePortalActivity
import io.piano.android.composer.Composer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    /**
     * The issue id is part of url, so get(id) finds the issue that download() fetched.
     */
    private val id = "bl_chennai_20261217"
    private val url = "https://epaper.publisher.example/ccidist-ws/bl/bl_chennai/issues/$id/"

    @Before fun setUp() {
        shadowOf(TestSupport.fresh()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestSupport.logIn()
        download()
    }

    /**
     * Clears the access answer that tab() sets, so it does not reach later tests.
     */
    @After fun tearDown() { Composer.testResponseVariables = null }

    /**
     * Runs the main-looper tasks that fall due in the next 100 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun download() {
        var done = false
        IssueManager.getInstance().startIssueDownload(url, object : IssueDownloadCallback {
            override fun downloadStarted(issueId: String) {}
            override fun downloadCompleted(issue: Issue) {}
            override fun downloadFailed(issueId: String?, e: CCIeNewsErrorInformation?) = throw AssertionError(e?.errorReason)
            override fun openIssue(issue: Issue) { done = true }
        })
        TestSupport.waitFor { done }
    }

    /** The Downloads tab of Home, with the access service's answer for the signed-in user. */
    private fun tab(access: String): Pair<HomePageActivity, View> {
        Composer.testResponseVariables = { mapOf("Access" to access) }
        val a = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_new_downloads
        idle()
        // Returns the activity with the root view of the fragment in Home's container, which after
        // the switch is the Downloads page.
        return a to a.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container)!!.requireView()
    }

    private fun reader(a: Activity): String? {
        val i = shadowOf(a).nextStartedActivity
        // Resolves through the package manager instead of reading the component, so an implicit
        // intent passes too.
        assertEquals(ReaderActivity::class.java.name, a.packageManager.resolveActivity(i, 0)?.activityInfo?.name)
        return i.getStringExtra("issueId")
    }

    /**
     * Tapping row 0 opens a sheet dialog; the action is then clicked in the latest dialog, so the
     * tap must come first.
     */
    private fun sheetAction(rv: RecyclerView, action: Int) {
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
    }

    /**
     * With paid access, the one row, titled by the issue date, is expected to open the reader with
     * this id. Delete needs the confirm dialog's positive button, after which the issue, its
     * folder and the row are expected to be gone and the empty view shown.
     */
    @Test fun downloadsTabOpensAndDeletes() {
        val (a, v) = tab("PAIDUSER")
        val rv = v.findViewById<RecyclerView>(R.id.item_grid_recycler)
        assertEquals(1, rv.adapter!!.itemCount)
        assertTrue(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_title_listitem).text.startsWith("2026-12-17"))
        sheetAction(rv, R.id.openReader)
        assertEquals(id, reader(a))
        // The folder is read before deleting, because get(id) is expected to return null
        // afterwards.
        val folder = IssueManager.getInstance().get(id).issueFolder
        sheetAction(rv, R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(IssueManager.getInstance().get(id))
        assertFalse(folder.exists())
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.noData).visibility)
    }

    /**
     * With expired access, opening is expected to show a toast and start no activity.
     */
    @Test fun openRefusedForExpiredUser() {
        val (a, v) = tab("EXPIREDUSER")
        sheetAction(v.findViewById(R.id.item_grid_recycler), R.id.openReader)
        assertEquals("You haven't subscribed to e-Paper", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * The token extra is expected to become a __utp cookie for the reader host.
     */
    @Test fun mainActivityButtonsAndNotifications() {
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("token", "t1")).setup()
        val a = c.get()
        assertEquals("__utp=t1", CookieManager.getInstance().getCookie("https://reader.dailypress.example"))
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fragment_container) is DownloadFragment)
        a.findViewById<View>(R.id.openIssue).performClick()
        assertEquals(id, reader(a))
        // Here deleteAll is expected to open NativePortalActivity, while delete removes the issue.
        a.findViewById<View>(R.id.deleteAll).performClick()
        assertEquals(NativePortalActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        a.findViewById<View>(R.id.delete).performClick()
        assertNull(IssueManager.getInstance().get(id))
        // A download of a date the server has no issue for, with no callback, is expected to show
        // up as a Download failed toast.
        IssueManager.getInstance().startIssueDownload(url.replace(id, "bl_chennai_19990101"), null)
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast()?.contains("Download failed") == true }
    }
}
