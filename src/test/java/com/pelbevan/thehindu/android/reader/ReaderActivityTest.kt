/*
 * Tests ReaderActivity for replica and digital issues, article pages and bookmarks, using issues
 * downloaded through Reading. setUp calls Reading.track so reading events are recorded, and
 * tearDown removes the listener so none leak into other tests. tapThumbnail checks both the page
 * change and the last recorded event. Bookmark cases go through onBookmarkClicked with
 * BookmarkData built from an id, its Reading.url, a type ordinal and a reference. They cover pages
 * in the same issue, missing articles, a suspended download and an issue not yet downloaded.
 */
package com.pelbevan.thehindu.android.reader

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.events.CCIEventActionEnum.*
import com.valtalia.enews.exception.ContentNotFoundException
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.*
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReaderActivityTest {
    @Before fun setUp() { TestSupport.fresh(); Reading.track() }

    @After fun tearDown() = Reading.untrack()

    /**
     * Runs due main-looper tasks without advancing fake time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tapThumbnail(reader: ReaderActivity, index: Int) {
        ((reader.thumbnailNavigationBarView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        idle()
        // Clicking thumbnail index i makes the first page of span i the current page, the same
        // object as the span's page.
        assertSame(reader.issue.spans[index].getPage(0), reader.issue.currentPage)
        assertEquals(CCIEventActionEventKitScrubberViewPageClicked, Reading.events.last().action())
    }

    @Test fun replicaReader() {
        val reader = Reading.reader(Reading.download(Reading.REPLICA))
        val nav = reader.findViewById<BottomNavigationView>(R.id.reader_bottom_navigation)
        val toggle = reader.findViewById<View>(R.id.full_screen_toggle_button)
        tapThumbnail(reader, 1)
        // Full screen hides the bottom bar, and back restores it instead of finishing the reader.
        toggle.performClick()
        assertEquals(View.GONE, nav.visibility)
        reader.onBackPressed()
        assertEquals(View.VISIBLE, nav.visibility)
        assertFalse(reader.isFinishing)
        nav.selectedItemId = R.id.navigation_articles
        idle()
        assertEquals(R.id.navigation_articles, reader.findNavController(R.id.reader_nav_host_fragment).currentDestination!!.id)
        // On the articles destination, the full-screen toggle is hidden.
        assertEquals(View.GONE, toggle.visibility)
        // The home menu item finishes the reader.
        shadowOf(reader).clickMenuItem(android.R.id.home)
        assertTrue(reader.isFinishing)
    }

    @Test fun digitalReader() {
        val reader = Reading.reader(Reading.download(Reading.DIGITAL))
        assertNotNull(reader.findViewById(R.id.sliding_layout))
        reader.toggleScrubber()
        // Showing the scrubber is recorded as its own reading event.
        assertTrue(reader.scrubberHasShown())
        assertEquals(CCIEventActionEmbedKitShowScrubber, Reading.events.last().action())
        tapThumbnail(reader, 1)
    }

    @Test fun unknownIssueFinishes() {
        val intent = Intent().putExtra(ReaderActivity.ISSUE_ID_EXTRA, "nope")
        // Only create() runs, because an unknown issue id finishes the reader during onCreate and
        // shows a toast.
        assertTrue(Robolectric.buildActivity(ReaderActivity::class.java, intent).create().get().isFinishing)
        assertEquals("Error opening issue", ShadowToast.getTextOfLatestToast())
    }

    @Test fun articlePage() {
        val issue = Reading.download(Reading.REPLICA)
        val article = issue.articles[1]
        IssueViewManager.getInstance().showArticleInReader(article.id, issue, Reading.host(), "x")
        // showArticleInReader started NewArticlePageActivity for the chosen article; its title
        // must match.
        val page = Robolectric.buildActivity(NewArticlePageActivity::class.java, Reading.started()).setup().get()
        assertEquals(article.title, page.findViewById<TextView>(R.id.article_title).text.toString())
        // An unknown article id throws at once instead of starting anything.
        assertThrows(ContentNotFoundException::class.java) {
            IssueViewManager.getInstance().showArticleInReader("nope", issue, Reading.host(), "x")
        }
    }

    @Test fun bookmarks() {
        val issue = Reading.download(Reading.REPLICA)
        val reader = Reading.reader(issue)
        // The bookmark type is stored as its enum ordinal.
        fun click(id: String, type: Bookmark.Type, ref: String) = reader.onBookmarkClicked(BookmarkData(id, Reading.url(id), type.ordinal, ref))
        click(issue.id, Bookmark.Type.PAGE, "p2")
        // A page bookmark in the open issue starts the reader in PAGE mode on page p2.
        assertEquals("PAGE", Reading.started()!!.getStringExtra(ReaderActivity.READER_VIEW_MODE_EXTRA))
        assertEquals("p2", issue.currentPage.id)
        click(issue.id, Bookmark.Type.ARTICLE, "nope")
        assertEquals("Bookmarked article not found", ShadowToast.getTextOfLatestToast())
        // Suspended: resumes (fetches the lost file) and opens.
        issue.pages[0].imageFile.delete()
        issue.dataState.downloadState = IssueDownloadState.SUSPENDED
        click(issue.id, Bookmark.Type.PAGE, "p1")
        assertEquals(issue.id, Reading.waitStarted().getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(issue.id) }
        assertTrue(issue.pages[0].imageFile.isFile)
        val other = "bl_mumbai_20261217"
        // This issue has not been downloaded, so the click asks first, and the positive button
        // downloads it and opens the article page.
        click(other, Bookmark.Type.ARTICLE, "${other}_a1")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        assertEquals(NewArticlePageActivity::class.java.name, Reading.waitStarted().component!!.className)
        // The bookmarked article becomes the current article of the newly fetched issue.
        assertEquals("${other}_a1", IssueManager.getInstance().get(other).currentArticle)
    }

    @Test fun bookmarkTabOpensArticle() {
        // A user of its own, and each press's favourites round trip awaited: none reaches a later test.
        TestSupport.logIn("reader-bm")
        EventClass.getInstance(RuntimeEnvironment.getApplication())
        val issue = Reading.download(Reading.REPLICA)
        val reader = Reading.reader(issue)
        val article = issue.articles[1]
        IssueViewManager.getInstance().showArticleInReader(article.id, issue, reader, "x")
        val page = Robolectric.buildActivity(NewArticlePageActivity::class.java, Reading.started()).setup().get()
        page.findViewById<View>(R.id.article_bookmark).performClick()
        // The first press adds the article to the user's favourites on the server; the test waits
        // for exactly one entry.
        TestSupport.waitFor { TestSupport.favs("reader-bm").size == 1 }
        reader.findViewById<BottomNavigationView>(R.id.reader_bottom_navigation).selectedItemId = R.id.navigation_bookmark
        idle()
        // The bookmark list is the second child of the root view of the nav host's first child
        // fragment.
        val list = ((reader.supportFragmentManager.findFragmentById(R.id.reader_nav_host_fragment)!!
            .childFragmentManager.fragments[0].requireView() as ViewGroup).getChildAt(1) as ListView)
        // Each entry reads the article title, a dash, and the issue name.
        assertEquals(listOf("${article.title} - ${issue.issueName}"), List(list.count) { list.adapter.getItem(it) })
        // Moving the current article elsewhere first shows that the list click really sets it back
        // to the bookmarked one.
        issue.setCurrentArticle(issue.articles[0].id)
        list.performItemClick(null, 0, 0)
        assertEquals(NewArticlePageActivity::class.java.name, Reading.started()!!.component!!.className)
        assertEquals(article.id, issue.currentArticle)
        page.findViewById<View>(R.id.article_bookmark).performClick()
        // A second press removes the bookmark: the local repository is empty at once, and the
        // server list empties later.
        assertEquals(emptyList<Any>(), BookmarkRepository(reader).getBookmarks())
        TestSupport.waitFor { TestSupport.favs("reader-bm").isEmpty() }
    }
}
