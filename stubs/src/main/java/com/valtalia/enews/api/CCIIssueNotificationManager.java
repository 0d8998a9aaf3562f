// Replacement for the reader SDK's download-notification registry interface.
package com.valtalia.enews.api;

import com.valtalia.enews.events.notification.ArticleDownloadedListener;
import com.valtalia.enews.events.notification.DownloadCompletedListener;
import com.valtalia.enews.events.notification.DownloadFailedListener;
import com.valtalia.enews.events.notification.DownloadRequestedListener;
import com.valtalia.enews.events.notification.DownloadStartedListener;
import com.valtalia.enews.events.notification.PageDownloadedListener;

public interface CCIIssueNotificationManager {
    void registerIssueDownloadloadRequestedListener(DownloadRequestedListener listener);

    void unRegisterIssueDownloadloadRequestedListener(DownloadRequestedListener listener);

    void registerDownloadStartedListener(DownloadStartedListener listener);

    void unRegisterDownloadStartedListener(DownloadStartedListener listener);

    void registerPageDownloadListener(PageDownloadedListener listener);

    void unRegisterPageDownloadListener(PageDownloadedListener listener);

    void registerArticleDownloadListener(ArticleDownloadedListener listener);

    void unRegisterArticleDownloadListener(ArticleDownloadedListener listener);

    void registerDownloadFailedListener(DownloadFailedListener listener);

    void unRegisterDownloadFailedListener(DownloadFailedListener listener);

    void registerDownloadCompletedListener(DownloadCompletedListener listener);

    void unRegisterDownloadCompletedListener(DownloadCompletedListener listener);
}
