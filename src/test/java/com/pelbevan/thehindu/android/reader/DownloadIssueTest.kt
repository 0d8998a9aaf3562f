package com.pelbevan.thehindu.android.reader

import android.app.Activity
import android.content.Intent
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.api.CCIReadingEventListener
import com.valtalia.enews.events.notification.DownloadCompletedListener
import com.valtalia.enews.events.notification.DownloadFailedListener
import com.valtalia.enews.events.notification.DownloadStartedListener
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Issues of the content server, downloaded through the SDK, and the reading events the screens send. */
internal object Reading {
    const val REPLICA = "bl_chennai_20261217"
    const val DIGITAL = "bl_delhi_20261217"
    val events = mutableListOf<CCIEventModel>()
    private val tracker = CCIReadingEventListener { events += it }

    fun url(id: String) = "https://epaper.publisher.example/ccidist-ws/bl/${id.substringBeforeLast('_')}/issues/$id/"

    fun download(id: String): Issue {
        var opened: Issue? = null
        IssueManager.getInstance().startIssueDownload(url(id), object : IssueDownloadCallback {
            override fun downloadStarted(issueId: String) {}
            override fun downloadCompleted(issue: Issue) {}
            override fun downloadFailed(issueId: String?, e: CCIeNewsErrorInformation?) = fail("$issueId failed")
            override fun openIssue(issue: Issue) { opened = issue }
        })
        TestSupport.waitFor { opened != null }
        return opened!!
    }

    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun waitStarted(): Intent { var i: Intent? = null; TestSupport.waitFor { started()?.also { i = it } != null }; return i!! }

    fun track() { events.clear(); Notifier.addReadingHistoryListener(tracker) }

    fun untrack() = Notifier.removeReadingHistoryListener(tracker)
}

@RunWith(RobolectricTestRunner::class)
class DownloadIssueTest {
    private val seen = mutableListOf<String>()
    private val started = DownloadStartedListener { seen += "started" }
    private val completed = DownloadCompletedListener { seen += "completed" }
    private val failed = DownloadFailedListener { id, _ -> seen += "failed $id" }

    @Before fun setUp() {
        TestSupport.fresh()
        Notifier.addDownloadStartedListener(started); Notifier.addDownloadCompletedListener(completed)
        Notifier.addDownloadFailedListener(failed)
    }

    @After fun tearDown() {
        Notifier.removeDownloadStartedListener(started); Notifier.removeDownloadCompletedListener(completed)
        Notifier.removeDownloadFailedListener(failed)
    }

    @Test fun downloadOpensReader() {
        val host = Reading.host()
        DownloadIssueUtility.getInstance().downloadAndOpenIssue(host, Reading.url(Reading.REPLICA))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val intent = Reading.waitStarted()
        assertFalse(dialog.isShowing)
        assertEquals("com.pelbevan.thehindu.android.action.VIEW", intent.action)
        assertEquals(Reading.REPLICA, intent.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        assertEquals(ReaderActivity::class.java.name, host.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        assertEquals(listOf("started", "completed"), seen)
        // A new start finds the stored issue and opens it without a new download.
        IssueManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DownloadIssueUtility.getInstance().downloadAndOpenIssue(host, Reading.url(Reading.REPLICA))
        assertEquals(Reading.REPLICA, Reading.waitStarted().getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        assertEquals(2, seen.size)
    }

    @Test fun unknownIssueReportsAndDismisses() {
        DownloadIssueUtility.getInstance().downloadAndOpenIssue(Reading.host(), Reading.url("bl_chennai_19990101"))
        val dialog = ShadowDialog.getLatestDialog()
        TestSupport.waitFor { !dialog.isShowing }
        assertEquals("failed bl_chennai_19990101", seen.last())
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg.contains("Download failed") && it.msg.contains("404") })
        assertNull(Reading.started())
        assertNull(IssueManager.getInstance().get("bl_chennai_19990101"))
    }

    @Test fun clearedCallbacksOpenNothing() {
        DownloadIssueUtility.getInstance().downloadAndOpenIssue(Reading.host(), Reading.url(Reading.REPLICA))
        DownloadIssueUtility.getInstance().clearCallBacks()
        TestSupport.waitFor { "completed" in seen }
        assertNull(Reading.started())
    }
}
