/*
 * Exercises Home's Favorites tab against TestSupport's server, whose favourites for each user are
 * changed with server() POST and DELETE calls and read with favs(). The tests choose users by
 * login name and depend on what the server holds for each: u1 is expected to page to 18 rows and
 * fav-none to have none. openTab stores the activity in home so leaveTab can switch back to the
 * Home tab. body() builds the JSON for one user's favourite article.
 */
package com.pelbevan.thehindu.android.favorites

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.TestSupport.favs
import com.pelbevan.thehindu.android.TestSupport.server
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.fragments.FavoritesFragment
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R as SdkR
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @Before fun setUp() { TestSupport.fresh() }

    private fun body(user: String, id: String) = """{"userId":"$user","articleId":"$id","pub":"blep"}"""

    /**
     * Set by openTab and read by leaveTab, so leaveTab must follow an openTab.
     */
    private lateinit var home: HomePageActivity

    /** The home screen's Favorites tab, its first request sent and not yet answered; returns its view. */
    private fun openTab(): View {
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_favorites
        home.supportFragmentManager.executePendingTransactions()
        return home.supportFragmentManager.fragments.first { it is FavoritesFragment }.requireView()
    }

    /** Leaves the Favorites tab for Home, then lets the answers of 2 s arrive. */
    private fun leaveTab() {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_home
        home.supportFragmentManager.executePendingTransactions()
        // waitFor serves as a two-second wait here, since its condition only checks the clock.
        val end = System.currentTimeMillis() + 2000
        TestSupport.waitFor { System.currentTimeMillis() > end }
    }

    private val View.list get() = findViewById<RecyclerView>(R.id.article_list)
    /**
     * Gives -1 while no adapter is attached, so an expected count of 0 cannot match before the
     * list exists.
     */
    private val View.count get() = list.adapter?.itemCount ?: -1

    /** Row [i] bound as the list binds it. */
    private fun View.row(i: Int): View {
        val adapter = list.adapter!!
        @Suppress("UNCHECKED_CAST")
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creating and binding a holder directly means no measured layout is needed; view type 0
        // is used for every row.
        return a.createViewHolder(list, 0).also { a.bindViewHolder(it, i) }.itemView
    }

    /**
     * u1 is expected to page to 18 rows, hide the empty view and show the edition name and date in
     * the first row.
     */
    @Test fun tabPagesAllFavourites() {
        TestSupport.logIn("u1")
        val tab = openTab()
        TestSupport.waitFor { tab.count == 18 }
        assertEquals(View.GONE, tab.findViewById<View>(R.id.noData).visibility)
        assertEquals("BusinessLine - Chennai  2026-12-17", tab.row(0).findViewById<TextView>(R.id.date).text.toString())
    }

    /**
     * A user with no favourites is expected to show the empty view with zero rows, and the same
     * user with a blank Piano token again the empty view.
     */
    @Test fun noneOrErrorShowsNoData() {
        TestSupport.logIn("fav-none")
        var tab = openTab()
        TestSupport.waitFor { tab.findViewById<View>(R.id.noData).visibility == View.VISIBLE }
        assertEquals(0, tab.count)
        TestSupport.prefs.pianoToken = ""
        tab = openTab()
        TestSupport.waitFor { tab.findViewById<View>(R.id.noData).visibility == View.VISIBLE }
    }

    @Test fun listChangedBetweenPagesStops() {
        TestSupport.logIn("fav-page")
        // Sixteen ids for days 2 to 17, with the day padded to two digits.
        val ids = (2..17).map { "bl_chennai_202612%02d_a1".format(it) }
        for (id in ids) server("POST", body = body("fav-page", id))
        val tab = openTab()
        // The first page (15 ids, count 16) is answered before two favourites go: the second page is empty.
        Thread.sleep(2000)
        for (id in ids.take(2)) server("DELETE", body = body("fav-page", id))
        TestSupport.waitFor { tab.count == 15 }
    }

    /**
     * Opens and leaves the tab as a user with a blank token, then reopens it as u1 and runs one
     * main task at a time until a new dialog shows before leaving; the test passes if the answers
     * arriving later raise nothing.
     */
    @Test fun answersAfterLeavingAreDropped() {
        TestSupport.logIn("fav-none").pianoToken = ""
        openTab()
        leaveTab()
        TestSupport.logIn("u1")
        openTab()
        // The ids answers are handled one task at a time, so the details request is under way on leaving.
        val shown = ShadowDialog.getShownDialogs().size
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (ShadowDialog.getShownDialogs().size == shown) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // Sleeps only while no task is queued, so background answers can post work; the 20 s
            // limit fails the test if no new dialog ever shows.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        leaveTab()
    }

    /**
     * The first delete is expected to reload the list to one row and to leave the server with only
     * the other id. Deleting an id the server has already removed is expected to show the toast
     * Something went wrong!
     */
    @Test fun deleteReloadsOrToasts() {
        TestSupport.logIn("fav-del")
        for (id in listOf("bl_mumbai_20261215_a1", "bl_mumbai_20261216_a1")) server("POST", body = body("fav-del", id))
        val tab = openTab()
        TestSupport.waitFor { tab.count == 2 }
        tab.row(0).findViewById<View>(R.id.delete).performClick()
        TestSupport.waitFor { tab.count == 1 }
        assertEquals(listOf("bl_mumbai_20261215_a1"), favs("fav-del"))
        // Removes the last favourite on the server first, so the following tap deletes one that no
        // longer exists there.
        server("DELETE", body = body("fav-del", "bl_mumbai_20261215_a1"))
        tab.row(0).findViewById<View>(R.id.delete).performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Something went wrong!" }
    }

    /**
     * Downloads an issue, opens its article page and taps bookmark: the server is expected to gain
     * one favourite whose row title in the tab matches the article's title, and a second tap to
     * remove it.
     */
    @Test fun readerBookmarkTogglesFavourite() {
        TestSupport.logIn("fav-bm")
        val app = RuntimeEnvironment.getApplication()
        EventClass.getInstance(app)
        var issue: Issue? = null
        IssueManager.getInstance().startIssueDownload("https://epaper.publisher.example/ccidist-ws/bl/bl_chennai/issues/bl_chennai_20261217/",
            object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}
                override fun downloadCompleted(i: Issue) {}
                override fun downloadFailed(issueId: String, e: CCIeNewsErrorInformation) = error("download failed")
                override fun openIssue(i: Issue) { issue = i }
            })
        TestSupport.waitFor { issue != null }
        val article = Robolectric.buildActivity(NewArticlePageActivity::class.java,
            Intent(app, NewArticlePageActivity::class.java).putExtra(ReaderActivity.ISSUE_ID_EXTRA, issue!!.getId())).setup().get()
        article.findViewById<View>(SdkR.id.article_bookmark).performClick()
        TestSupport.waitFor { favs("fav-bm").size == 1 }
        val tab = openTab()
        TestSupport.waitFor { tab.count == 1 }
        assertEquals(article.findViewById<TextView>(SdkR.id.article_title).text.toString(),
            tab.row(0).findViewById<TextView>(R.id.title).text.toString())
        article.findViewById<View>(SdkR.id.article_bookmark).performClick()
        TestSupport.waitFor { favs("fav-bm").isEmpty() }
    }
}
