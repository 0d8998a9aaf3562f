/*
 * Hosts a search fragment for the selected edition and opens the article behind a tapped result in
 * the reader. A click needs a logged-in user who has access. The result's issue and publication
 * ids become an online issue URL, which is reduced to a local issue id and looked up in
 * IssueManager. A known issue is either resumed, if its download is suspended, or opened at the
 * article. An unknown issue goes through a download confirmation, an optional access check, and
 * then a download-and-show call on IssueViewManager. Every opening path passes the same reader
 * action string built from the package name.
 */
package com.pelbevan.thehindu.android.app.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.valtalia.enews.Doc
import com.valtalia.enews.authentication.AccessControllerActivity
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.InternalURLHandler
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.nativesearchkit.search.OnItemClickedListener
import com.valtalia.nativesearchkit.search.SearchFragment
import com.valtalia.nativesearchkit.utils.SearchUtility
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference

class SearchActivity : AccessControllerActivity(), OnItemClickedListener {
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setUIProperties()
    }

    private fun setUIProperties() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! calls rely on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // replace puts in a fresh SearchFragment on every onCreate, including after recreation.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_home_page_container,
                SearchFragment.newInstance(resources.getString(R.string.portal_url), false, SharedPreferencesUtil.getInstance(this).selectedEdition, "SearchActivity"))
            .commit()
    }

    override fun onItemClicked(item: Doc) {
        // Both checks must pass; otherwise only the toast appears and no search event is logged.
        if(CommonUtils.isUserLoggedIn(this) && SharedPreferencesUtil.getInstance(this).access) {
            val onlineIssueUrl = SearchUtility.buildIssueUrl(
                CCISettingsManager.getCCIEmbedKitSettings().portalUrl,
                item.getIssue_id(),
                item.getPublication_id()
            )
            // The online URL goes through three conversions in turn: first to an http URL, then to
            // the object JSON URL, and finally to the issue id used as the IssueManager key.
            val issueId = InternalURLHandler.issueIdFromIssueUrl(InternalURLHandler.cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(onlineIssueUrl)))

            // A null result means the issue is not known locally, which sends the flow to the
            // download dialog.
            val issue = IssueManager.getInstance().get(issueId)
            // An empty refId opens nothing for a known issue, but the unknown-issue path still
            // starts a download with it.
            val refId = SearchUtility.findArticleIdFromFileName(item.getArticlefilename())
            if (issue != null) {
                if (issue.dataState.downloadState == IssueDownloadState.SUSPENDED) {
                    //resume download if issue is suspended
                    if (refId.isNotEmpty()) {
                        resumeDownloading(issueId, refId)
                    }
                }else{
                    if (refId.isNotEmpty()) {
                        // shouldOpenArticle set to true forces the article reader whatever the
                        // type is.
                        openBookmarkContent(issueId, refId, 0, true)
                    }
                }
            } else{
                // The ARTICLE ordinal sends downloadAndShowBookmarkContent down its article
                // branch.
                downloadIssueAndOpen(onlineIssueUrl, refId, Bookmark.Type.ARTICLE.ordinal)
            }


            /**Log search keyword*/
            EventClass.getInstance(this).setSearchKeyword(SharedPreferencesUtil.getInstance(this).uid, SharedPreferencesUtil.getInstance(this).userState, "", item.getPublication_id(), item.getIssue_name())
            // Logging happens right after the path is chosen, whichever one it was, and does not
            // wait for any download or reader to open.
            StandardEventsClass.getInstance(this).setSearchKeyword("", item.getArticlefilename(), item.getPublication_id(), item.getIssue_name())
        } else{
            Toast.makeText(this, "You haven\u2019t subscribed yet!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Nothing starts until the positive button is pressed, and cancel just closes the dialog.
     */
    private fun downloadIssueAndOpen(issueURL: String, articleId: String, type: Int?) {
        MaterialAlertDialogBuilder(this)
            .setTitle(com.valtalia.lib.enews.R.string.download)
            .setMessage(com.valtalia.lib.enews.R.string.download_confirmation_message)
            .setPositiveButton(com.valtalia.lib.enews.R.string.download) { _, _ ->
                if (!CCISettingsManager.getCCIEmbedKitSettings().isAccessControlEnabled) {
                    downloadAndShowBookmarkContent(issueURL, articleId, type)
                } else {
                    // With access control on, the download starts only once access is granted.
                    getAccess(issueURL) { success, _ ->
                        if (success) {
                            downloadAndShowBookmarkContent(issueURL, articleId, type)
                        } else {
                            // When access is denied, no download is started.
                            Toast.makeText(this, "Logged in not successfull", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            .setNegativeButton(com.valtalia.lib.enews.R.string.cancel) { _, _ -> }
            .show()
    }

    /**
     * type defaults to ARTICLE here, unlike the PAGE default of openBookmarkContent.
     */
    private fun resumeDownloading(
        issueId: String,
        refId : String,
        type: Int? = Bookmark.Type.ARTICLE.ordinal
    ) {
        IssueManager.getInstance().resumeDownloading(issueId, object : IssueDownloadCallback {
            override fun issueDownloadProgress(pIssueId: String, pDownloadedPercent: Double) {}

            // Only this callback acts, so the reader opens as soon as the download begins rather
            // than when it completes.
            override fun downloadStarted(pIssueId: String) {
                // shouldOpenArticle is false here, so with the ARTICLE type the article reader
                // branch is taken.
                openBookmarkContent(pIssueId, refId, type)
            }

            override fun downloadFailed(
                pIssueId: String?,
                errorInformation: CCIeNewsErrorInformation?
            ) {
            }

            override fun downloadCompleted(pIssue: Issue) {}

            override fun openIssue(issue: Issue) {}
        })

    }

    /**
     * With shouldOpenArticle set, the issue opens in the article reader at refId. Otherwise, a
     * PAGE type shows the page view at the page matching refId, and any other type, including
     * null, opens the article reader.
     */
    internal fun openBookmarkContent(
        issueId: String?,
        refId: String?,
        type: Int? = Bookmark.Type.PAGE.ordinal,
        shouldOpenArticle : Boolean = false
    ) {
        // refId!! throws when refId is null, before any lookup happens.
        Log.d("ref_id", refId!!)
        val issue = IssueManager.getInstance().get(issueId)

        if(shouldOpenArticle){
            issue.currentArticle = refId
            IssueViewManager.getInstance().showArticleInReader(refId, issue, this, "$packageName.activities.bookmarkViewActivity.action.VIEW")
        }else{
            // Only an exact PAGE ordinal picks the page view; every other value falls through to
            // the article reader.
            if (type != null && type == Bookmark.Type.PAGE.ordinal) {
                val page = issue.getPageById(refId)
                issue.currentPage = page
                IssueViewManager.getInstance().showIssueInPageViewMode(issue, this, "$packageName.activities.bookmarkViewActivity.action.VIEW")
            } else {
                issue.currentArticle = refId
                IssueViewManager.getInstance().showArticleInReader(refId, issue, this, "$packageName.activities.bookmarkViewActivity.action.VIEW")
            }
        }



    }
    /**
     * Uses the same PAGE-versus-other split as openBookmarkContent, but through download-and-show
     * calls. WeakReference keeps the manager from holding the activity alive.
     */
    private fun downloadAndShowBookmarkContent(issueURL: String, refId: String, type: Int?) {
        if (type != null && type == Bookmark.Type.PAGE.ordinal) {
            IssueViewManager.getInstance().startIssueDownloadAndShowPageInReaderView(issueURL,
                WeakReference(this), "$packageName.activities.bookmarkViewActivity.action.VIEW", refId)
        } else {
            IssueViewManager.getInstance().startIssueDownloadAndShowArticleInReaderView(issueURL,
                WeakReference(this), "$packageName.activities.bookmarkViewActivity.action.VIEW", refId)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the up arrow enabled in setUIProperties, and pressing it simply closes
        // the search screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Callbacks are cleared before the activity is torn down.
        DownloadIssueUtility.getInstance().clearCallBacks()
        super.onDestroy()
    }
}
