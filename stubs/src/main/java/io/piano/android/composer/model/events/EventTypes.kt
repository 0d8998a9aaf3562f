// Stand-in for the Piano Composer event types the app handles.
package io.piano.android.composer.model.events

abstract class EventType

/** The experience's response variables, e.g. "Access" -> "EXPIREDUSER". */
class SetResponseVariable(val responseVariables: Map<String, Any?>) : EventType()

/** The experience ran to its end. */
class ExperienceExecute : EventType()
