// Replacement for the reader SDK's listener of one issue download notification.
package com.valtalia.enews.events.notification;

public interface PageDownloadedListener {
    void pageDownloaded(String issueId, int pageIndex);
}
