// Stand-in for the Piano Composer access service: answers "no paid access" and never grants access (no server).
package io.piano.android.composer

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.piano.android.composer.listeners.EventTypeListener
import io.piano.android.composer.listeners.ExceptionListener
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.composer.model.events.EventType
import io.piano.android.composer.model.events.ExperienceExecute
import io.piano.android.composer.model.events.SetResponseVariable

/**
 * An experience answers Access=EXPIREDUSER for a signed-in user (a user token is set) and no
 * response variables otherwise, then reports the experience executed; all on the main thread.
 * [testResponseVariables] is for tests only: a test may set it to answer other variables.
 */
class Composer private constructor() {
    private var userToken: String? = null

    fun userToken(userToken: String?): Composer = apply { this.userToken = userToken }

    fun getExperience(
        request: ExperienceRequest,
        eventTypeListeners: List<EventTypeListener<out EventType>>,
        exceptionListener: ExceptionListener
    ) {
        val token = userToken
        Handler(Looper.getMainLooper()).post {
            val variables: Map<String, Any?> = testResponseVariables?.invoke(token)
                ?: if (token.isNullOrEmpty()) emptyMap() else mapOf("Access" to "EXPIREDUSER")
            if (variables.isNotEmpty()) {
                val event = Event(SetResponseVariable(variables))
                eventTypeListeners.filterIsInstance<SetResponseVariableListener>().forEach { it.onExecuted(event) }
            }
            val executed = Event(ExperienceExecute())
            eventTypeListeners.filterIsInstance<ExperienceExecuteListener>().forEach { it.onExecuted(executed) }
        }
    }

    companion object {
        /** Tests only: answers the response variables for a user token instead of the default. */
        @JvmField
        var testResponseVariables: ((String?) -> Map<String, Any?>)? = null

        private val instance = Composer()

        /** Nothing to set up: the stand-in has no server. */
        @JvmStatic
        fun init(context: Context, aid: String) {
        }

        @JvmStatic
        fun getInstance(): Composer = instance
    }
}
