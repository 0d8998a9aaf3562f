// Replacement for the reader SDK's callback of one issue download (called on the main thread).
package com.valtalia.enews.protocol.internal;

import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.model.Issue;

public interface IssueDownloadCallback {
    void downloadStarted(String issueId);

    void downloadCompleted(Issue issue);

    void downloadFailed(String issueId, CCIeNewsErrorInformation errorInformation);

    void openIssue(Issue issue);

    /** downloadedPercent runs from 0 to 100. */
    default void issueDownloadProgress(String issueId, double downloadedPercent) { }
}
