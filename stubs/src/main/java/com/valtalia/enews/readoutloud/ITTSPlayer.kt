// Replacement for the reader SDK's read-aloud player interface.
package com.valtalia.enews.readoutloud

import android.content.Context
import java.util.Locale

interface ITTSPlayer {
    fun setup(context: Context, playerListener: IPlayerListener, setupListener: ISetupListener?)

    /** Speaks the content (an article of the issue), reporting to the setup's listener. */
    suspend fun speak(issueId: String, contentToSpeak: String, contentId: String, locale: Locale)

    fun stop()

    fun onDestroy()

    /** Stops what is playing unless it is contentId. */
    fun cancelAllExcept(contentId: String)
}
