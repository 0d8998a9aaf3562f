// Stand-in for the Piano Composer listener interfaces.
package io.piano.android.composer.listeners

import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.EventType
import io.piano.android.composer.model.events.ExperienceExecute
import io.piano.android.composer.model.events.SetResponseVariable

interface EventTypeListener<T : EventType> {
    fun onExecuted(event: Event<T>)
}

fun interface SetResponseVariableListener : EventTypeListener<SetResponseVariable> {
    override fun onExecuted(event: Event<SetResponseVariable>)
}

fun interface ExperienceExecuteListener : EventTypeListener<ExperienceExecute> {
    override fun onExecuted(event: Event<ExperienceExecute>)
}

fun interface ExceptionListener {
    fun onException(exception: Exception)
}
