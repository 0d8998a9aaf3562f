// Replacement for the reader SDK's closeable-screen interface and its finish broadcast receiver.
package com.valtalia.enews.reader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

interface ICloseableUI {
    val context: Context

    fun closeUI()

    fun isNotClosingNow(): Boolean

    /** Closes the screen it holds (weakly) when the finish broadcast arrives. */
    class FinishBroadcastReceiver(private val ui: WeakReference<ICloseableUI>) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            ui.get()?.takeIf { it.isNotClosingNow() }?.closeUI()
        }
    }

    fun registerFinishReceiver(receiver: FinishBroadcastReceiver, context: Context) {
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(ACTION_FINISH), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    fun unregisterFinishReceiver(receiver: FinishBroadcastReceiver, context: Context) {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // never registered
        }
    }

    companion object {
        const val ACTION_FINISH = "com.valtalia.enews.reader.action.FINISH"
    }
}
