// Replacement for the reader SDK's time helper.
package com.valtalia.enews.util

object TimeUtil {
    /** Milliseconds since the epoch. */
    val currentTimeStamp: Long
        get() = System.currentTimeMillis()
}
