// Replacement for the reader SDK's read-aloud playback listener.
package com.valtalia.enews.readoutloud

interface IPlayerListener {
    fun onStart(contentId: String)

    fun onDone(contentId: String)

    fun onError(contentId: String, message: String)
}
