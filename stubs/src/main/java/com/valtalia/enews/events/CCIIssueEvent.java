// Replacement for the reader SDK's issue-level reading event.
package com.valtalia.enews.events;

public class CCIIssueEvent extends CCIEventModel {
    private final EventIssueInformation eventIssueInformation;

    public CCIIssueEvent(CCIEventContextEnum eventContextEnum, CCIEventActionEnum eventActionEnum, String label,
                         float value, EnvironmentInformation environmentInformation, EventIssueInformation issue) {
        super(eventContextEnum, eventActionEnum, label, value, environmentInformation);
        this.eventIssueInformation = issue;
    }

    public EventIssueInformation eventIssueInformation() {
        return eventIssueInformation;
    }
}
