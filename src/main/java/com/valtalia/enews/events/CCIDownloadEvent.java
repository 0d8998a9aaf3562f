/*
 * Holds a download event: the context, action, label, value and environment are passed up to
 * CCIEventModel, and the issue and page information are kept here. The constructor stores both
 * references as given, and the two getters hand back those same references.
 */
package com.valtalia.enews.events;

public class CCIDownloadEvent extends CCIEventModel {

    private EventIssueInformation eventIssueInformation;
    private EventPageInformation eventPageInformation;

    /**
     * Model for Download Reading Event
     */
    public CCIDownloadEvent(CCIEventContextEnum eventContextEnum,
                            CCIEventActionEnum eventActionEnum,
                            String label, float value,
                            EnvironmentInformation environmentInformation,
                            EventIssueInformation eventPublication,
                            EventPageInformation eventPage) {
        super(eventContextEnum, eventActionEnum, label, value, environmentInformation);
        // The constructor parameter eventPublication ends up in eventIssueInformation, which
        // eventPublicationInformation returns, so the getter, field and parameter names differ for
        // one value.
        this.eventIssueInformation = eventPublication;
        this.eventPageInformation = eventPage;
    }


    /**
     * Getter for EventPublicationInformation Instance
     *
     * @return EventPublicationInformation
     */
    public EventIssueInformation eventPublicationInformation() {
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
}
