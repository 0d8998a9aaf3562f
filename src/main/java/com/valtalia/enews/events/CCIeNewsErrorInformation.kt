/*
 * Holds five nullable details about an error, all fixed when the object is constructed.
 */
package com.valtalia.enews.events

class CCIeNewsErrorInformation {
    val errorDescription: String?
    val errorReason: String?
    val recoverySuggestion: String?
    val errorCode: Int?
    val exceptionMessage: String?

    constructor(
        errorDescription: String?,
        errorReason: String?,
        recoverySuggestion: String?,
        errorCode: Int?,
        exceptionMessage: String?
    ) {
        // Each value is stored exactly as given, with no defaults or checks, so a reader must
        // expect null in any field.
        this.errorDescription = errorDescription
        this.errorReason = errorReason
        this.recoverySuggestion = recoverySuggestion
        this.errorCode = errorCode
        this.exceptionMessage = exceptionMessage
    }
}
