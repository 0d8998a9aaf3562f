// Replacement for the reader SDK's issue part of a reading event.
package com.valtalia.enews.events;

import com.valtalia.enews.model.Issue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventIssueInformation {
    public final String mPublicationName;
    public final String mIssueName;
    public final String mZoneCont;
    public final String mEditionCont;
    /** The publication date as "yyyy-MM-dd" ("" when unknown). */
    public final String mPublicationDate;
    public final String mObjectsJsonUrl;
    public final String mIssueId;
    public final String mPublicationId;

    public EventIssueInformation(String publicationName, String issueName, String zoneCont, String editionCont,
                                 Date publicationDate, String objectsJsonUrl, String issueId, String publicationId) {
        mPublicationName = publicationName;
        mIssueName = issueName;
        mZoneCont = zoneCont;
        mEditionCont = editionCont;
        mPublicationDate = publicationDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(publicationDate);
        mObjectsJsonUrl = objectsJsonUrl;
        mIssueId = issueId;
        mPublicationId = publicationId;
    }

    /** The issue part of an event about this issue. */
    public static EventIssueInformation of(Issue issue) {
        return new EventIssueInformation(issue.getPublicationName(), issue.getIssueName(), issue.getZoneCont(),
                issue.getEditionCont(), issue.getDate(), issue.getDataState().getCCIObjectsJsonUrl(), issue.getId(),
                issue.getPublicationId());
    }
}
