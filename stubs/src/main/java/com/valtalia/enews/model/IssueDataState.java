// Replacement for the reader SDK's download state of one issue (stored beside its files by IssueManager).
package com.valtalia.enews.model;

import com.valtalia.enews.api.CCIIssueDataState;

public class IssueDataState implements CCIIssueDataState {
    private final String issueIdentifier;
    private final String issueUrl;
    private final String cciObjectsJsonUrl;
    private volatile IssueDownloadState downloadState = IssueDownloadState.NOT_DOWNLOADED;
    private volatile long downloadDate;
    private volatile long size;

    public IssueDataState(String issueIdentifier, String issueUrl, String cciObjectsJsonUrl) {
        this.issueIdentifier = issueIdentifier;
        this.issueUrl = issueUrl;
        this.cciObjectsJsonUrl = cciObjectsJsonUrl;
    }

    @Override
    public String getIssueIdentifier() { return issueIdentifier; }

    /** The issue's folder URL, ending with "/". */
    public String getIssueUrl() { return issueUrl; }

    /** Kotlin reads it as cciObjectsJsonUrl. */
    public String getCCIObjectsJsonUrl() { return cciObjectsJsonUrl; }

    public IssueDownloadState getDownloadState() { return downloadState; }

    public void setDownloadState(IssueDownloadState downloadState) { this.downloadState = downloadState; }

    /** When the download completed, in ms since the epoch (0 before). */
    public long getDownloadDate() { return downloadDate; }

    public void setDownloadDate(long downloadDate) { this.downloadDate = downloadDate; }

    /** Bytes stored for the issue. */
    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }
}
