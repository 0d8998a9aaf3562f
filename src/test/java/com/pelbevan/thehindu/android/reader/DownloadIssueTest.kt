/*
 * Tests DownloadIssueUtility's download-then-open flow, and provides the Reading helpers that
 * ReaderActivityTest also uses. Reading downloads issues directly through IssueManager, builds
 * plain host activities and opens ReaderActivity through IssueViewManager. It pops started intents
 * from the application shadow and records reading events from Notifier between track and untrack.
 * DownloadIssueTest registers Notifier download listeners in setUp and removes them in tearDown,
 * writing "started", "completed" and "failed <id>" into seen, so tests compare that sequence.
 */
package com.pelbevan.thehindu.android.reader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.api.CCIReadingEventListener
import com.valtalia.enews.events.notification.*
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Issues downloaded through the SDK; the reading events sent. */
internal object Reading {
    const val REPLICA = "bl_chennai_20261217"
    const val DIGITAL = "bl_delhi_20261217"
    /**
     * Shared by every test that calls track, which clears it first.
     */
    val events = mutableListOf<CCIEventModel>()
    /**
     * A single listener instance, so untrack removes exactly the listener that track added.
     */
    private val tracker = CCIReadingEventListener { events += it }

    /**
     * The edition is the id up to its last underscore. For example, bl_chennai_20261217 gives the
     * path bl/bl_chennai/issues/bl_chennai_20261217/.
     */
    fun url(id: String) = "https://epaper.publisher.example/ccidist-ws/bl/${id.substringBeforeLast('_')}/issues/$id/"

    fun download(id: String): Issue {
        var opened: Issue? = null
        IssueManager.getInstance().startIssueDownload(url(id), object : IssueDownloadCallback {
            override fun downloadStarted(issueId: String) {}
            override fun downloadCompleted(issue: Issue) {}
            // A download failure fails the calling test, naming the issue.
            override fun downloadFailed(issueId: String?, e: CCIeNewsErrorInformation?) = fail("$issueId failed")
            override fun openIssue(issue: Issue) { opened = issue }
        })
        TestSupport.waitFor { opened != null }
        return opened!!
    }

    /**
     * A bare activity that serves only as the context issues and readers are started from.
     */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun reader(issue: Issue, type: Class<out ReaderActivity> = ReaderActivity::class.java): ReaderActivity {
        IssueViewManager.getInstance().showIssueInReaderView(issue, host(), "com.pelbevan.thehindu.android.action.VIEW")
        // Builds the reader from the intent that showIssueInReaderView started, of the given type,
        // and runs posted work before returning it.
        return Robolectric.buildActivity(type, started()).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Reads the application shadow, so starts made from any activity are seen. Returns null when
     * none is queued, and each call consumes one start.
     */
    fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun waitStarted(): Intent { var i: Intent? = null; TestSupport.waitFor { started()?.also { i = it } != null }; return i!! }

    /**
     * Clears events left from an earlier test before listening again.
     */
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
        Notifier.addDownloadStartedListener(started); Notifier.addDownloadCompletedListener(completed); Notifier.addDownloadFailedListener(failed)
    }

    @After fun tearDown() {
        Notifier.removeDownloadStartedListener(started); Notifier.removeDownloadCompletedListener(completed); Notifier.removeDownloadFailedListener(failed)
    }

    /**
     * Each call gets a new host unless the test passes one to reuse.
     */
    private fun download(id: String, host: Activity = Reading.host()) =
        DownloadIssueUtility.getInstance().downloadAndOpenIssue(host, Reading.url(id))

    @Test fun downloadOpensReader() {
        val host = Reading.host()
        download(Reading.REPLICA, host)
        val dialog = ShadowDialog.getLatestDialog()
        // A progress dialog shows while the download runs and is hidden once the reader is
        // started.
        assertTrue(dialog.isShowing)
        val intent = Reading.waitStarted()
        assertFalse(dialog.isShowing)
        assertEquals("com.pelbevan.thehindu.android.action.VIEW", intent.action)
        assertEquals(Reading.REPLICA, intent.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        // The action-based intent must resolve to ReaderActivity through the manifest.
        assertEquals(ReaderActivity::class.java.name, host.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // Exactly one start and one completion, and no failure.
        assertEquals(listOf("started", "completed"), seen)
        // A new app start finds the stored issue: no new download.
        IssueManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        download(Reading.REPLICA, host)
        assertEquals(Reading.REPLICA, Reading.waitStarted().getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        // seen stays at two entries because the second open fires no download events.
        assertEquals(2, seen.size)
    }

    @Test fun unknownIssueReportsAndDismisses() {
        // An issue date the server does not have, which leads to a logged 404.
        download("bl_chennai_19990101")
        val dialog = ShadowDialog.getLatestDialog()
        TestSupport.waitFor { !dialog.isShowing }
        assertEquals("failed bl_chennai_19990101", seen.last())
        // The failure is logged under the tag "TAG" with the HTTP status in the message.
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg.contains("Download failed") && it.msg.contains("404") })
        assertNull(Reading.started())
    }

    @Test fun clearedCallbacksOpenNothing() {
        download(Reading.REPLICA)
        // Clearing callbacks right after the start lets the download finish but leaves nobody to
        // open the reader.
        DownloadIssueUtility.getInstance().clearCallBacks()
        TestSupport.waitFor { "completed" in seen }
        assertNull(Reading.started())
    }
}
