// Replacement for the reader SDK's downloaded-issue row: one issue IssueManager has downloaded.
package com.valtalia.administration

import android.content.Context
import android.text.format.Formatter
import com.valtalia.enews.model.IssueDataState
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import java.io.File

/** bitmap is the cover: the stored image of the issue's first page (null when it has none). */
data class IssueItem(val date: String, val size: String, val bitmap: File?, val issueId: String) {
    companion object {
        /** The downloaded issues, in IssueManager's order. */
        @JvmStatic
        fun downloadedItems(context: Context): List<IssueItem> = IssueManager.getInstance().getIssueDataStates()
            .filter { it.getDownloadState() == IssueDownloadState.DOWNLOADED }
            .map { from(context, it) }

        @JvmStatic
        fun from(context: Context, state: IssueDataState): IssueItem {
            val issue = IssueManager.getInstance().get(state.getIssueIdentifier())
            return IssueItem(
                issue?.getPublicationDate() ?: "",
                Formatter.formatShortFileSize(context, state.getSize()),
                issue?.getPages()?.firstOrNull()?.getImageFile(),
                state.getIssueIdentifier()
            )
        }
    }
}
