package com.valtalia.enews.events;

/**
 * Article event carrying issue and page information plus article details. All of it is stored as
 * passed and never changed by this class.
 */
public class CCIArticleEvent extends CCIEventModel {

    private EventIssueInformation eventIssueInformation;
    private EventPageInformation eventPageInformation;
    private String mArticleTitle;
    private String mArticleId;
    private String mName;
    private String mOnlineUrl;
    private String mArticleByLine;
    private String mTimeSpent;

    /**
     * Model for Article Reading Event
     *
     * @param eventContextEnum       Type of the context event
     * @param eventActionEnum        triggered action
     * @param label                  Label of the event related to the context 'Article.'
     * @param environmentInformation Instance of the environment information
     */
    public CCIArticleEvent(CCIEventContextEnum eventContextEnum,
                           CCIEventActionEnum eventActionEnum,
                           String label, float value,
                           EnvironmentInformation environmentInformation,
                           EventIssueInformation eventPublication,
                           EventPageInformation eventPage,
                           String articleTitle, String articleId,
                           String onlineUrl, String name, String articleByLine, String timeSpent) {

        // onlineUrl comes before name in the argument list. Both are strings, so swapping them at
        // a call site still compiles and silently stores them in the wrong fields.
        super(eventContextEnum, eventActionEnum, label, value, environmentInformation);
        this.eventIssueInformation = eventPublication;
        this.eventPageInformation = eventPage;
        this.mArticleTitle = articleTitle;
        this.mArticleId = articleId;
        this.mOnlineUrl = onlineUrl;
        this.mName = name;
        this.mArticleByLine = articleByLine;
        // Time spent is kept as a string, so no unit or numeric check is applied here.
        this.mTimeSpent = timeSpent;
    }

    /**
     * Getter for EventPublicationInformation Instance
     *
     * @return EventPublicationInformation
     */
    public EventIssueInformation eventPublicationInformation() {
        // The getter name says publication but returns the EventIssueInformation passed as
        // eventPublication. The same reference is returned, not a copy.
        return this.eventIssueInformation;
    }

    /**
     * Getter for EventPageInformation Instance
     *
     * @return EventPageInformation
     */
    public EventPageInformation eventPageInformation() {
        return this.eventPageInformation;
    }

    /**
     * Getter for Article Title
     *
     * @return Article Title
     */
    public String articleTitle() {
        return this.mArticleTitle;
    }

    /**
     * Getter for Article Id
     *
     * @return id of an article
     */
    public String articleId() {
        return this.mArticleId;
    }

    /**
     * Getter for Name
     *
     * @return name
     */
    public String name() {
        return this.mName;
    }

    /**
     * Getter for Online URL
     *
     * @return URL of the online article
     */
    public String onlineURL() {
        return this.mOnlineUrl;
    }

    /**
     * Getter for the By-line of the Article
     * @return Article By-line
     */
    public String articleByLine() {
        return this.mArticleByLine;
    }

    /**
     * Getter for the Time Spent on the Article
     * @return Time Spent
     */
    public String timeSpent() {
        return this.mTimeSpent;
    }
}
