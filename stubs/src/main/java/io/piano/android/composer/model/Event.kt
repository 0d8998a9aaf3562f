// Stand-in for the Piano Composer event wrapper.
package io.piano.android.composer.model

import io.piano.android.composer.model.events.EventType

class Event<T : EventType>(val eventData: T)
