package com.pelbevan.thehindu.android.app.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.valtalia.enews.protocol.internal.IssueManager

/**
 * Downloads an issue through the SDK's IssueManager behind a progress dialog and opens it in the
 * reader (DownloadAndOpenIssueCallback).
 */
class DownloadIssueUtility {
    companion object {
        @Volatile
        private var instance: DownloadIssueUtility? = null

        fun getInstance(): DownloadIssueUtility =
            instance ?: synchronized(this) { instance ?: DownloadIssueUtility().also { instance = it } }
    }

    /** context must be an Activity: the reader is started from it. */
    fun downloadAndOpenIssue(context: Context, url: String) {
        val dialog = ProgressDialog(context)
        dialog.setTitle("Loading")
        dialog.setMessage(context.getString(com.valtalia.lib.enews.R.string.downloading_message))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.isIndeterminate = true
        if ((context as? Activity)?.isFinishing != true) dialog.show()
        IssueManager.getInstance().startIssueDownload(url, DownloadAndOpenIssueCallback(context, this, dialog))
    }

    /** Drops the callbacks of downloads still running, so they no longer reach a closed screen. */
    fun clearCallBacks() {
        IssueManager.getInstance().clearCallbacks()
    }

    fun dismissProgressDialog(dialog: ProgressDialog?, context: Context) {
        val activity = context as? Activity
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }
}
