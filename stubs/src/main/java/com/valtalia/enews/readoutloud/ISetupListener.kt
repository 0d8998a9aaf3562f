// Replacement for the reader SDK's read-aloud setup listener.
package com.valtalia.enews.readoutloud

interface ISetupListener {
    fun onSetupFinish(success: Boolean)
}
