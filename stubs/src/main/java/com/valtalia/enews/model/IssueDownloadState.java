// Replacement for the reader SDK's download states of an issue.
package com.valtalia.enews.model;

public enum IssueDownloadState {
    NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, FAILED, SUSPENDED
}
