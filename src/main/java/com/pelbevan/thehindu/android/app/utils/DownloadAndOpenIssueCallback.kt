/*
 * Connects issue download events to the screen using the activity context, helper utility and
 * progress dialog that the caller supplies. A failed download dismisses the dialog and logs the
 * error details, while a completed one only logs whether the issue can be opened. openIssue
 * dismisses the dialog and shows the issue in the reader on the UI thread. The context must be an
 * Activity, because openIssue casts it.
 */
package com.pelbevan.thehindu.android.app.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager

/**
 * Callback listener to download the issue .
 */
class DownloadAndOpenIssueCallback(private val context: Context,
                                   private val utility: DownloadIssueUtility,
                                   private val dialog: ProgressDialog) : IssueDownloadCallback {

    override fun downloadStarted(issueId: String) {

    }

    override fun downloadCompleted(issue: Issue) {
        Log.d("TAG", "After downloadCompleted Is openable : " +
                IssueManager.getInstance().isIssueOpenAble(issue.id))
    }

    override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) {
        // The dialog is dismissed before logging. errorInformation must not be null here, because
        // the log line dereferences it with !!.
        utility.dismissProgressDialog(dialog, context)
        Log.e("TAG",
            " Download failed" +
                ", Description : " + errorInformation!!.errorDescription +
                " . Reason : " + errorInformation.errorReason +
                " . Recovery suggestion : "
                + errorInformation.recoverySuggestion
        )
    }

    /**
     * Method to hide ProgressBar and showIssue
     */
    override fun openIssue(issue: Issue) {
        (context as Activity).run {
            runOnUiThread {
                // This skips the work if the activity is finishing or destroyed, so no dialog is
                // touched and no reader is started for an activity that is going away.
                if (!isFinishing && !isDestroyed) {
                    utility.dismissProgressDialog(dialog, context)
                    // The action is built from the package name, so a package "com.example.app"
                    // gives "com.example.app.action.VIEW".
                    IssueViewManager.getInstance()
                        .showIssueInReaderView(issue, this,
                            packageName + ".action.VIEW"
                        )
                }
            }
        }
    }

}
