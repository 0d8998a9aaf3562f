// Stand-in for the Piano ID error type; the reason is the cause.
package io.piano.android.id

class PianoIdException(cause: Throwable) : Exception(cause)
