// Stand-in for the reader SDK's article page: the issue's current article as text, with read-aloud and bookmark controls;
// it reports the article view, read-aloud and bookmark presses as reading events.
package com.valtalia.enews.activities.narticleview

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.enews.events.CCIArticleEvent
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.EventIssueInformation
import com.valtalia.enews.events.EventPageInformation
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.external.serviceapi.LibServiceHandler
import com.valtalia.enews.model.Article
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.readoutloud.IPlayerListener
import com.valtalia.enews.readoutloud.ISetupListener
import com.valtalia.enews.readoutloud.ITTSPlayer
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.SystemInformationUtil
import com.valtalia.lib.enews.R
import kotlinx.coroutines.launch
import java.util.Locale

class NewArticlePageActivity : AppCompatActivity(), IPlayerListener {
    private var player: ITTSPlayer? = null
    private var speaking = false
    private lateinit var readAloud: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val issueId = intent.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA)
        val issue = IssueManager.getInstance().get(issueId)
        val article = issue?.let { it.getArticleById(it.getCurrentArticle()) ?: it.getArticles().firstOrNull() }
        if (issue == null || article == null) {
            Toast.makeText(applicationContext, R.string.error_opening_issue, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setContentView(R.layout.article_page_view)
        findViewById<TextView>(R.id.article_title).text = article.getTitle()
        findViewById<TextView>(R.id.article_text).text = article.getText()
        readAloud = findViewById(R.id.article_read_aloud)
        readAloud.setOnClickListener {
            if (speaking) stopReading() else {
                report(CCIEventActionEnum.CCIEventActionEmbedKitArticleReadOutLoudButtonClick, issue, article)
                readAloud(issue.getId(), article)
            }
        }
        findViewById<Button>(R.id.article_bookmark).setOnClickListener { toggleBookmark(issue, article) }
        report(CCIEventActionEnum.CCIEventActionEmbedKitArticleView, issue, article)
    }

    /** Adds the article to the reader's bookmarks, or removes it when it is there, and reports the press. */
    private fun toggleBookmark(issue: Issue, article: Article) {
        BookmarkRepository(this).toggle(
            BookmarkData(issue.getId(), issue.getDataState().getIssueUrl(), Bookmark.Type.ARTICLE.ordinal, article.getId()),
            article.getTitle() + " - " + issue.getIssueName()
        )
        report(CCIEventActionEnum.CCIEventActionEmbedKitArticleBookmarkButtonClick, issue, article)
    }

    /** Sends the article event with this action to the reading-event listeners. */
    private fun report(action: CCIEventActionEnum, issue: Issue, article: Article) {
        AnalyticsHelper.reportEvent(CCIArticleEvent(CCIEventContextEnum.CCIEventContextEmbedKitArticleView, action,
            article.getTitle(), -1f, SystemInformationUtil.getEnvironmentInformation(this), EventIssueInformation.of(issue),
            EventPageInformation.of(issue.getPageById(article.getPageId())),
            article.getTitle(), article.getId(), "", article.getFilePath(), article.getByline(), ""))
    }

    /** The registered player named by the app string tts_service_selected, else the first one. */
    private fun selectedPlayer(): ITTSPlayer? {
        val players = ExternalLibServiceHandler.getLibServiceListOfType(ITTSPlayer::class.java) ?: return null
        val nameId = resources.getIdentifier("tts_service_selected", "string", packageName)
        val name = if (nameId != 0) getString(nameId) else null
        return players.firstOrNull { (it as? LibServiceHandler)?.serviceName == name } ?: players.firstOrNull()
    }

    private fun readAloud(issueId: String, article: Article) {
        val tts = player ?: selectedPlayer()
        if (tts == null) {
            Toast.makeText(this, R.string.read_aloud_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        player = tts
        tts.setup(this, this, object : ISetupListener {
            override fun onSetupFinish(success: Boolean) {
                if (!success) return onError(article.getId(), getString(R.string.read_aloud_unavailable))
                lifecycleScope.launch {
                    tts.cancelAllExcept(article.getId())
                    try {
                        tts.speak(issueId, article.getText(), article.getId(), Locale.getDefault())
                    } catch (e: Exception) {
                        onError(article.getId(), e.message ?: getString(R.string.read_aloud_unavailable))
                    }
                }
            }
        })
    }

    private fun stopReading() {
        player?.stop()
        showSpeaking(false)
    }

    private fun showSpeaking(value: Boolean) = runOnUiThread {
        speaking = value
        readAloud.setText(if (value) R.string.read_aloud_stop else R.string.read_aloud)
    }

    override fun onStart(contentId: String) = showSpeaking(true)

    override fun onDone(contentId: String) = showSpeaking(false)

    override fun onError(contentId: String, message: String) {
        showSpeaking(false)
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

    override fun onDestroy() {
        player?.stop()
        player?.onDestroy()
        super.onDestroy()
    }
}
