package com.pelbevan.thehindu.android.reader

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.TestSupport
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.exception.ContentNotFoundException
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A reader whose access service grants access (test only). */
class GrantedReader : ReaderActivity() {
    override fun getAccess(url: String, onResult: (Boolean, Any?) -> Unit) = onResult(true, null)
}

@RunWith(RobolectricTestRunner::class)
class ReaderActivityTest {
    @Before fun setUp() { TestSupport.fresh(); Reading.track() }

    @After fun tearDown() = Reading.untrack()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : ReaderActivity> open(issue: Issue, type: Class<T>): T {
        IssueViewManager.getInstance().showIssueInReaderView(issue, Reading.host(), "com.pelbevan.thehindu.android.action.VIEW")
        return Robolectric.buildActivity(type, Reading.started()).setup().get().also { idle() }
    }

    private fun tapThumbnail(reader: ReaderActivity, index: Int) {
        ((reader.thumbnailNavigationBarView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        idle()
    }

    @Test fun replicaReader() {
        val issue = Reading.download(Reading.REPLICA)
        val reader = open(issue, ReaderActivity::class.java)
        val nav = reader.findViewById<BottomNavigationView>(R.id.reader_bottom_navigation)
        val toggle = reader.findViewById<View>(R.id.full_screen_toggle_button)
        tapThumbnail(reader, 1)
        assertSame(issue.spans[1].getPage(0), issue.currentPage)
        assertEquals(CCIEventActionEnum.CCIEventActionEventKitScrubberViewPageClicked, Reading.events.last().action())
        toggle.performClick()
        assertEquals(View.GONE, nav.visibility)
        reader.onBackPressed()
        assertEquals(View.VISIBLE, nav.visibility)
        assertFalse(reader.isFinishing)
        nav.selectedItemId = R.id.navigation_articles
        idle()
        assertEquals(R.id.navigation_articles, reader.findNavController(R.id.reader_nav_host_fragment).currentDestination!!.id)
        assertEquals(View.GONE, toggle.visibility)
        shadowOf(reader).clickMenuItem(android.R.id.home)
        assertTrue(reader.isFinishing)
    }

    @Test fun digitalReader() {
        val reader = open(Reading.download(Reading.DIGITAL), ReaderActivity::class.java)
        assertNotNull(reader.findViewById(R.id.sliding_layout))
        reader.toggleScrubber()
        assertTrue(reader.scrubberHasShown())
        assertEquals(CCIEventActionEnum.CCIEventActionEmbedKitShowScrubber, Reading.events.last().action())
        tapThumbnail(reader, 1)
        assertSame(reader.issue.spans[1].getPage(0), reader.issue.currentPage)
    }

    @Test fun unknownIssueFinishes() {
        val intent = Intent().putExtra(ReaderActivity.ISSUE_ID_EXTRA, "nope")
        assertTrue(Robolectric.buildActivity(ReaderActivity::class.java, intent).create().get().isFinishing)
        assertEquals("Error opening issue", ShadowToast.getTextOfLatestToast())
    }

    @Test fun articlePage() {
        val issue = Reading.download(Reading.REPLICA)
        val article = issue.articles[1]
        IssueViewManager.getInstance().showArticleInReader(article.id, issue, Reading.host(), "x")
        val page = Robolectric.buildActivity(NewArticlePageActivity::class.java, Reading.started()).setup().get()
        assertEquals(article.title, page.findViewById<TextView>(R.id.article_title).text.toString())
        assertThrows(ContentNotFoundException::class.java) {
            IssueViewManager.getInstance().showArticleInReader("nope", issue, Reading.host(), "x")
        }
    }

    @Test fun bookmarks() {
        val issue = Reading.download(Reading.REPLICA)
        val reader = open(issue, GrantedReader::class.java)
        reader.onBookmarkClicked(BookmarkData(issue.id, Reading.url(issue.id), Bookmark.Type.PAGE.ordinal, "p2"))
        assertEquals("PAGE", Reading.started()!!.getStringExtra(ReaderActivity.READER_VIEW_MODE_EXTRA))
        assertEquals("p2", issue.currentPage.id)
        reader.onBookmarkClicked(BookmarkData(issue.id, Reading.url(issue.id), Bookmark.Type.ARTICLE.ordinal, "nope"))
        assertEquals("Bookmarked article not found", ShadowToast.getTextOfLatestToast())
        // Suspended: the missing file is fetched again and the bookmark opens.
        issue.pages[0].imageFile.delete()
        issue.dataState.setDownloadState(IssueDownloadState.SUSPENDED)
        reader.onBookmarkClicked(BookmarkData(issue.id, Reading.url(issue.id), Bookmark.Type.PAGE.ordinal, "p1"))
        assertEquals(issue.id, Reading.waitStarted().getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(issue.id) }
        assertTrue(issue.pages[0].imageFile.isFile)
        // Unknown: asks, downloads after access, opens the article.
        val other = "bl_mumbai_20261217"
        reader.onBookmarkClicked(BookmarkData(other, Reading.url(other), Bookmark.Type.ARTICLE.ordinal, "${other}_a1"))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val article = Reading.waitStarted()
        assertEquals(NewArticlePageActivity::class.java.name, article.component!!.className)
        assertEquals("${other}_a1", IssueManager.getInstance().get(other).currentArticle)
    }

    @Test fun unknownBookmarkWithoutAccess() {
        val reader = open(Reading.download(Reading.REPLICA), ReaderActivity::class.java)
        val other = "bl_mumbai_20261217"
        reader.onBookmarkClicked(BookmarkData(other, Reading.url(other), Bookmark.Type.PAGE.ordinal, "p1"))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Logged in not successfull", ShadowToast.getTextOfLatestToast())
        assertNull(IssueManager.getInstance().get(other))
    }
}
