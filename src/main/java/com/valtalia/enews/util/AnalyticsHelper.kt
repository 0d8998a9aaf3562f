/*
 * Builds reading-analytics events and publishes them through Notifier.readingEventOccurred. Its
 * four overloads differ in how much of the event the caller has already assembled.
 */
package com.valtalia.enews.util

import android.content.Context
import com.valtalia.enews.model.Issue
import com.valtalia.enews.events.*
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.util.SystemInformationUtil

class AnalyticsHelper {

    companion object {

        /**
         * Reads environment information from the context on every call before building the model.
         */
        fun reportEvent(contextEnum: CCIEventContextEnum, eventActionEnum: CCIEventActionEnum, label: String, value: Float, context: Context) {
            val environmentInformation = SystemInformationUtil.getEnvironmentInformation(context)
            Notifier.readingEventOccurred(CCIEventModel(contextEnum, eventActionEnum, label, value, environmentInformation))
        }
        /**
         * Here environmentInformation comes before label, and value is converted with toFloat, so
         * a large Long or a Double may lose precision.
         */
        fun reportEvent(contextEnum: CCIEventContextEnum, eventActionEnum: CCIEventActionEnum, environmentInformation: EnvironmentInformation, label: String, value: Number) {
            Notifier.readingEventOccurred(CCIEventModel(contextEnum, eventActionEnum, label, value.toFloat(), environmentInformation))
        }

        /**
         * Publishes a prebuilt model unchanged.
         */
        fun reportEvent(cciEventModel: CCIEventModel) {
            Notifier.readingEventOccurred(cciEventModel)
        }

        /**
         * The label is the issue name and the value is fixed at -1.0f, while issue.id fills two
         * slots of EventIssueInformation.
         */
        fun reportEvent(issue: Issue, contextEnum: CCIEventContextEnum, actionEnum: CCIEventActionEnum, context: Context) {
            val environmentInformation = SystemInformationUtil.getEnvironmentInformation(context)
            Notifier.readingEventOccurred(
                CCIIssueEvent(
                    contextEnum, actionEnum, issue.issueName, -1.0f, environmentInformation,
                    EventIssueInformation(
                        issue.publicationName, issue.issueName, issue.zoneCont, issue.editionCont, issue.date,
                        issue.dataState.cciObjectsJsonUrl, issue.id, issue.id
                    )
                )
            )
        }
    }
}
