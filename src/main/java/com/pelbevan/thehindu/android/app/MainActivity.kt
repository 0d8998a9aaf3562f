/*
 * Sets a cookie from the launching intent's token, shows a download fragment, and lets the user
 * open or delete the first stored issue. The issue manager singleton's issueDataStates list is the
 * shared state: its first entry supplies issueId, and whether it is empty decides which buttons
 * are enabled. Download listeners are registered in onResume and removed in onPause, each
 * registration paired with an unregistration. The callbacks only log, except that a failure also
 * shows a toast. Pressing the progress dialog's negative button deletes the issue held in issueId.
 */
package com.pelbevan.thehindu.android.app

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valtalia.administration.DownloadFragment
import com.valtalia.enews.api.CCIIssueDataState
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.notification.ArticleDownloadedListener
import com.valtalia.enews.events.notification.DownloadCompletedListener
import com.valtalia.enews.events.notification.DownloadFailedListener
import com.valtalia.enews.events.notification.DownloadRequestedListener
import com.valtalia.enews.events.notification.DownloadStartedListener
import com.valtalia.enews.events.notification.IssueNotificationManager
import com.valtalia.enews.events.notification.PageDownloadedListener
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enewsportal.view.portal.NativePortalActivity
import com.pelbevan.thehindu.android.R

class MainActivity : AppCompatActivity(), PageDownloadedListener, ArticleDownloadedListener, DownloadRequestedListener,DownloadStartedListener, DownloadCompletedListener, DownloadFailedListener, DialogInterface.OnClickListener {
    /**
     * Identifier that opening, deleting and dialog cancelling act on; an empty string means no
     * issue is selected, and revalidate resets it to that after a delete.
     */
    var issueId = ""

    companion object{
        private val TAG = MainActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // An empty Bundle replaces null, so the superclass always receives a non-null bundle.
        super.onCreate(savedInstanceState ?: Bundle())
        // If the extra is absent, getStringExtra returns null and the concatenation below writes
        // the text null as the cookie value.
        val cptoken = intent.getStringExtra("token")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setCookie("https://reader.dailypress.example", "__utp=" + cptoken + ";")
        setContentView(R.layout.activity_main)
        // Must follow setContentView, because updateButtons looks up views that exist only once
        // the layout is inflated.
        updateButtons()


        if (IssueManager.getInstance().issueDataStates.size != 0) {
            // Only the first entry is used; the cast throws ClassCastException if that entry is
            // not a CCIIssueDataState.
            issueId = (IssueManager.getInstance().issueDataStates[0] as CCIIssueDataState).issueIdentifier
            Log.d(
                TAG, " Issued : " + issueId + " is openable : "
                        + IssueManager.getInstance().isIssueOpenAble(issueId)
            )
        }

        // Add the DownloadFragment to the container
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, DownloadFragment())
            .commit()
    }

    /**
     * Takes a View so it can serve as a click handler; it reads the first issue again because the
     * list may have changed since onCreate, and does nothing if the list is empty or get returns
     * null.
     */
    fun openDownloadedIssue(view: View) {
        if (IssueManager.getInstance().issueDataStates.size != 0) {
            issueId = (IssueManager.getInstance().issueDataStates[0] as CCIIssueDataState).issueIdentifier
            val issue = IssueManager.getInstance().get(issueId)
            if (issue != null) {
                // Opens the issue in the reader view with the given action string, then refreshes
                // the buttons in the same UI-thread block.
                runOnUiThread { IssueViewManager.getInstance().showIssueInReaderView(issue, this, "com.valtalia.enews.test.action.VIEW")
                    updateButtons()
                }

            }
        }
    }

    private fun showDownloadProgressDialog(): ProgressDialog {
        val progressDialog = ProgressDialog(this).apply {
            setTitle(com.valtalia.lib.enews.R.string.downloading_initial_title)
            setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            isIndeterminate = true
            setButton(
                DialogInterface.BUTTON_NEGATIVE,
                resources.getString(com.valtalia.lib.enews.R.string.downloading_cancel),
                this@MainActivity
            )
            show()
            getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = false
        }
        return progressDialog
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the buttons because issues may have been added or removed while the activity
        // was paused.
        updateButtons()
        IssueNotificationManager.registerPageDownloadListener(this)
        IssueNotificationManager.registerArticleDownloadListener(this)
        IssueNotificationManager.registerIssueDownloadloadRequestedListener(this)
        IssueNotificationManager.registerDownloadStartedListener(this);
        IssueNotificationManager.registerDownloadCompletedListener(this);
        IssueNotificationManager.registerDownloadFailedListener(this);
    }

    override fun onPause() {
        super.onPause()
        IssueNotificationManager.unRegisterPageDownloadListener(this)
        IssueNotificationManager.unRegisterArticleDownloadListener(this)
        IssueNotificationManager.unRegisterIssueDownloadloadRequestedListener(this)
        IssueNotificationManager.unRegisterDownloadStartedListener(this);
        IssueNotificationManager.unRegisterDownloadCompletedListener(this);
        IssueNotificationManager.unRegisterDownloadFailedListener(this);

    }

    fun deleteAll(view: View) {
        // Only starts NativePortalActivity; the issue list is not changed here.
        startActivity(Intent(this, NativePortalActivity::class.java))
    }

    fun delete(view: View) {
        // After revalidate clears issueId, a further call passes the empty string until onCreate
        // or openDownloadedIssue sets it again.
        IssueManager.getInstance().delete(issueId)
        revalidate()
    }

    private fun revalidate() {
        issueId = ""
        updateButtons()
    }

    /**
     * Download stays enabled at all times; the other three buttons follow the list, so with zero
     * issue states open, delete and deleteAll are all disabled.
     */
    private fun updateButtons() {
        val notEmpty: Boolean = IssueManager.getInstance().issueDataStates.size != 0
        findViewById<View>(R.id.openIssue).isEnabled = notEmpty
        findViewById<View>(R.id.download).isEnabled = true
        findViewById<View>(R.id.delete).isEnabled = notEmpty
        findViewById<View>(R.id.deleteAll).isEnabled = notEmpty
    }

    override fun articleDownloaded(issueId: String, articleIndex: Int) {
        Log.d(TAG,"Article :" +articleIndex.toString() + " downloaded for issue : " + issueId)

    }

    override fun pageDownloaded(issueId: String?, pageIndex: Int) {
        // Logs the objects JSON URL from the issue's data state rather than the issue id.
        Log.d(TAG,"Page :" +pageIndex.toString() + " downloaded for issue : " + IssueManager.getInstance().get(issueId).dataState.cciObjectsJsonUrl)

    }

    override fun downloadRequested(requestedObjectJsonURL: String) {
        Log.d(TAG,"Issue download is requested for  :" +requestedObjectJsonURL)

    }

    override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) {
        // Safe calls let a null errorInformation through, so each field prints as null in both the
        // log and the toast.
        Log.e(TAG," Download failed for issue : " + issueId + " Description : " + errorInformation?.errorDescription + " Reason : " + errorInformation?.errorReason + " Recovery suggestion : " + errorInformation?.recoverySuggestion)
        Toast.makeText(this," Download failed \n Description : " + errorInformation?.errorDescription  + "\n . Reason : " + errorInformation?.errorReason+ "\n . Recovery suggestion : "
                + errorInformation?.recoverySuggestion,Toast.LENGTH_LONG).show()
    }

    override fun downloadCompleted(issueId: String) {
        Log.d("downloadCompleted",issueId)
    }

    override fun downloadStarted(issueId: String) {
        Log.d("downloadStarted",issueId)
    }

    /**
     * Reacts only to the negative button; any other button id is ignored.
     */
    override fun onClick(dialog: DialogInterface?, buttonId: Int) {
        if (DialogInterface.BUTTON_NEGATIVE == buttonId) {
            issueId?.let {
                // Cancelling removes the current issue, if one is set
                if (it.trim { c -> c <= ' ' }.isNotEmpty()) {
                    IssueManager.getInstance().delete(issueId)
                }
            }
        }
    }

}
