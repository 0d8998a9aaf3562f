// Replacement for the reader SDK's listener of one issue download notification.
package com.valtalia.enews.events.notification;

import com.valtalia.enews.events.CCIeNewsErrorInformation;

public interface DownloadFailedListener {
    void downloadFailed(String issueId, CCIeNewsErrorInformation errorInformation);
}
