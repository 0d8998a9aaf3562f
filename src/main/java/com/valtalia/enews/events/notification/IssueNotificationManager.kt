/*
 * Implements CCIIssueNotificationManager by handing each listener straight to the matching
 * Notifier add or remove method. It covers six listener kinds: download requested, download
 * started, page downloaded, article downloaded, download failed and download completed. Each
 * register method has an unRegister counterpart that takes the same listener type. Notifier, not
 * this object, decides what happens with a duplicate or never-registered listener.
 */
package com.valtalia.enews.events.notification

import com.valtalia.enews.api.CCIIssueNotificationManager

/**
 * Singleton object. Every method only forwards to Notifier, so all listener
 * state lives there and none is kept here.
 */
object IssueNotificationManager : CCIIssueNotificationManager {

    /**
     * The override name must match the interface exactly, spelling included, so it cannot be
     * renamed here on its own.
     */
    override fun registerIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener) {
        Notifier.addDownloadRequestedListener(downloadRequestedListener)
    }

    /**
     * Pass the listener that was registered; this method only forwards it to Notifier.
     */
    override fun unRegisterIssueDownloadloadRequestedListener(downloadRequestedListener: DownloadRequestedListener) {
        Notifier.removeDownloadRequestedListener(downloadRequestedListener)
    }

    override fun registerDownloadStartedListener(downloadStartedListener: DownloadStartedListener) {
        Notifier.addDownloadStartedListener(downloadStartedListener)
    }

    override fun unRegisterDownloadStartedListener(downloadStartedListener: DownloadStartedListener) {
        Notifier.removeDownloadStartedListener(downloadStartedListener)
    }

    override fun registerPageDownloadListener(pageDownloadedListener: PageDownloadedListener) {
        Notifier.addPageDownloadedListener(pageDownloadedListener)
    }

    override fun unRegisterPageDownloadListener(pageDownloadedListener: PageDownloadedListener) {
        Notifier.removePageDownloadedListener(pageDownloadedListener)
    }

    override fun registerArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener) {
        Notifier.addArticleDownloadedListener(articleDownloadedListener)
    }

    override fun unRegisterArticleDownloadListener(articleDownloadedListener: ArticleDownloadedListener) {
        Notifier.removeArticleDownloadedListener(articleDownloadedListener)
    }

    override fun registerDownloadFailedListener(downloadFailedListener: DownloadFailedListener) {
        Notifier.addDownloadFailedListener(downloadFailedListener)
    }

    override fun unRegisterDownloadFailedListener(downloadFailedListener: DownloadFailedListener) {
        Notifier.removeDownloadFailedListener(downloadFailedListener)
    }

    /**
     * Completed and failed listeners are registered separately, so a caller that wants to hear
     * every outcome registers both.
     */
    override fun registerDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener) {
        Notifier.addDownloadCompletedListener(downloadCompletedListener)
    }

    override fun unRegisterDownloadCompletedListener(downloadCompletedListener: DownloadCompletedListener) {
        Notifier.removeDownloadCompletedListener(downloadCompletedListener)
    }
}
