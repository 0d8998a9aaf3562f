package com.valtalia.enews.events;

/**
 * Page event holding the issue and page where it happened. It has the same shape as
 * CCIDownloadEvent; the two differ only by class and the context passed in.
 */
public class CCIPageEvent extends CCIEventModel {

    private EventIssueInformation eventIssueInformation;
    private EventPageInformation eventPageInformation;

    /**
     * Model for Page Reading Event
     *
     * @param eventContextEnum       Type of the context event
     * @param eventActionEnum        triggered action
     * @param label                  Label of the event related to the context 'Page.'
     * @param environmentInformation Instance of the environment information
     */
    public CCIPageEvent(CCIEventContextEnum eventContextEnum,
                        CCIEventActionEnum eventActionEnum,
                        String label, float value,
                        EnvironmentInformation environmentInformation,
                        EventIssueInformation eventPublication,
                        EventPageInformation eventPage) {

        super(eventContextEnum, eventActionEnum, label, value, environmentInformation);
        this.eventIssueInformation = eventPublication;
        this.eventPageInformation = eventPage;

    }

    public CCIPageEvent(CCIEventContextEnum eventContextEnum, CCIEventActionEnum eventActionEnum, String label, float value,
                        java.util.Map<?, ?> extras, EnvironmentInformation environmentInformation,
                        EventIssueInformation eventPublication, EventPageInformation eventPage) {
        this(eventContextEnum, eventActionEnum, label, value, environmentInformation, eventPublication, eventPage);
    }

    /**
     * Getter for EventPublicationInformation Instance
     *
     * @return EventPublicationInformation
     */
    public EventIssueInformation eventPublicationInformation() {
        // Returns the object passed as eventPublication; the same reference is handed out, not a
        // copy.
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
