/*
 * Tests the two read-aloud players. DigitalTTS plays the issue's server audio file for an article,
 * and AmazonPollyTTS plays speech from a signed speech URL. setUp downloads one issue and waits
 * until it opens, so the article page and players find it. It also installs a ShadowMediaPlayer
 * info provider that adds every data source URL to sources and answers with the current media
 * value. Each test passes a recorder that turns player callbacks into "start", "done" and "error"
 * strings, and then compares the sequence.
 */
package com.pelbevan.thehindu.android.readaloud

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.widget.Button
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.utils.AmazonPollyTTS
import com.pelbevan.thehindu.android.app.utils.DigitalTTS
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.readoutloud.IPlayerListener
import com.valtalia.enews.readoutloud.ISetupListener
import com.valtalia.enews.readoutloud.ITTSPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.URL
import java.util.Locale
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class ReadAloudTest {
    private val issueId = "bl_chennai_20261217"
    /**
     * A getter, so every use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sources = mutableListOf<String>()
    /**
     * Reflection reaches DataSource's private dataSource field, which holds the URL string the
     * player was given.
     */
    private val url = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
    /**
     * MediaInfo(500, 0) means 500 ms of audio and no preparation delay; a test may replace it
     * before anything plays.
     */
    private var media = MediaInfo(500, 0)

    @Before fun setUp() {
        TestSupport.fresh()
        // Called once for each data source a media player is given, so sources lists every URL
        // played in order.
        ShadowMediaPlayer.setMediaInfoProvider { sources += url.get(it) as String; media }
        var opened = false
        IssueManager.getInstance().startIssueDownload("https://epaper.publisher.example/ccidist-ws/bl/bl_chennai/issues/$issueId/",
            object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}
                override fun downloadCompleted(issue: Issue) {}
                override fun downloadFailed(issueId: String, e: CCIeNewsErrorInformation) {}
                override fun openIssue(issue: Issue) { opened = true }
            })
        TestSupport.waitFor { opened }
    }

    /**
     * Fetches the registered player instance; !! fails the test if none of that type exists.
     */
    private fun <T : ITTSPlayer> player(type: Class<T>) = ExternalLibServiceHandler.getLibServiceOfType(type)!!

    private fun articlePage(): Button {
        val intent = Intent().putExtra("issueId", issueId)
        val page = Robolectric.buildActivity(NewArticlePageActivity::class.java, intent).setup().get()
        return page.findViewById(com.valtalia.lib.enews.R.id.article_read_aloud)
    }

    @Test fun digitalPlaysServerAudio() {
        val button = articlePage()
        button.performClick()
        // The button reads "Stop reading" while playing and returns to "Read aloud" once the 500
        // ms clip completes.
        TestSupport.waitFor { button.text == "Stop reading" }
        // Exactly one URL is played: the a1 audio file under the issue's audio folder.
        assertEquals(listOf("https://epaper.publisher.example/ccidist-ws/bl/bl_chennai/issues/$issueId/audio/${issueId}_a1.mp3"), sources)
        TestSupport.waitFor { button.text == "Read aloud" }
    }

    @Test fun digitalOfflineToastsAndErrors() {
        // The playback error is scheduled 100 ms into the clip, with an IO extra.
        media = MediaInfo(500, 0).apply { scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO) }
        // With no active network, the player also shows a toast.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val events = mutableListOf<String>()
        val tts = player(DigitalTTS::class.java)
        tts.setup(app, recorder(events), null)
        tts.cancelAllExcept("${issueId}_a2")
        runBlocking { tts.speak(issueId, "text", "${issueId}_a2", Locale.ENGLISH) }
        TestSupport.waitFor { "done" in events }
        // An error is still followed by done, so listeners always receive a final event in this
        // case.
        assertEquals(listOf("start", "error", "done"), events)
        assertEquals("No network!", ShadowToast.getTextOfLatestToast())
    }

    @Test fun pollySpeaksThroughPresignedUrl() {
        val events = mutableListOf<String>()
        val tts = player(AmazonPollyTTS::class.java)
        var ready: Boolean? = null
        tts.setup(app, recorder(events), object : ISetupListener {
            override fun onSetupFinish(success: Boolean) { ready = success }
        })
        // Setup reports back asynchronously; null means it has not answered yet.
        TestSupport.waitFor { ready != null }
        assertEquals(true, ready)
        tts.cancelAllExcept("a1")
        runBlocking { tts.speak(issueId, "Gold prices climb", "a1", Locale.ENGLISH) }
        TestSupport.waitFor { "done" in events }
        assertEquals(listOf("start", "done"), events)
        val url = sources.single()
        // The URL is passed as the message, so a failure shows it. It must use the us-east-1
        // speech endpoint with the Raveena voice.
        assertTrue(url, url.startsWith("https://polly.us-east-1.amazonaws.com/v1/speech?") && "VoiceId=Raveena" in url)
        val conn = URL(url).openConnection() as HttpsURLConnection
        assertEquals(200, conn.responseCode)
        // Fetching the signed URL in the test environment returns MPEG audio.
        assertEquals("audio/mpeg", conn.contentType)
        // The idle player that the completion made is released when the next speak replaces it.
        val replaced = tts.mediaPlayer!!
        runBlocking { tts.speak(issueId, "Gold prices climb", "a1", Locale.ENGLISH) }
        // END is the state a player reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).state)
        // Stopping twice, as the article page's onDestroy does, calls no released player.
        shadowOf(tts.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        tts.stop()
        tts.onDestroy()
    }

    @Test fun noAudioUrlReportsError() {
        val events = mutableListOf<String>()
        val digital = player(DigitalTTS::class.java)
        digital.setup(app, recorder(events), null)
        // The _none article has no audio URL, so the digital player reports an error without
        // playing.
        runBlocking { digital.speak(issueId, "text", "${issueId}_none", Locale.ENGLISH) }
        // Polly without setup has no client to sign the speech URL with.
        val polly = AmazonPollyTTS().apply { ttsPlayerListener = recorder(events) }
        runBlocking { polly.speak(issueId, "text", "a1", Locale.ENGLISH) }
        // Two errors and no start show that neither player began playing, and sources confirms
        // that no media player was given a URL.
        assertEquals(listOf("error", "error"), events)
        assertEquals(emptyList<String>(), sources)
    }

    /**
     * The recorder ignores content ids and messages and keeps only the order of events.
     */
    private fun recorder(events: MutableList<String>) = object : IPlayerListener {
        override fun onStart(contentId: String) { events += "start" }
        override fun onDone(contentId: String) { events += "done" }
        override fun onError(contentId: String, message: String) { events += "error" }
    }
}
