// Replacement for the reader SDK's bookmark record: a page or an article of an issue.
package com.valtalia.bookmark.data;

public class BookmarkData {
    private final String issueId;
    private final String issueURL;
    private final int type;
    private final String refId;

    /** type is a Bookmark.Type ordinal; refId the page or article id. */
    public BookmarkData(String issueId, String issueURL, int type, String refId) {
        this.issueId = issueId;
        this.issueURL = issueURL;
        this.type = type;
        this.refId = refId;
    }

    public String getIssueId() { return issueId; }

    public String getIssueURL() { return issueURL; }

    public int getType() { return type; }

    public String getRefId() { return refId; }
}
