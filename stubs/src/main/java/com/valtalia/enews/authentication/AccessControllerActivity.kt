// Stand-in for the reader SDK's access-controlled screen: its access service never grants access here.
package com.valtalia.enews.authentication

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

open class AccessControllerActivity : AppCompatActivity() {

    /**
     * Asks the access service for the issue at url; its answer (no access) comes on the main thread.
     * [testAccessGranted] is for tests only: a test may set it to answer "access granted".
     */
    open fun getAccess(url: String, onResult: (Boolean, Any?) -> Unit) {
        Handler(Looper.getMainLooper()).post { onResult(testAccessGranted, if (testAccessGranted) null else "No access to $url") }
    }

    /** This stand-in shows no progress dialog, so there is none to dismiss. */
    fun dismissProgressDialog() {}

    /** This stand-in shows no access dialogs, so there are none to dismiss. */
    fun dismissAllAccessDialog() {}

    companion object {
        /** Tests only: the access service answers "granted" while this is true. */
        @JvmField
        var testAccessGranted = false
    }
}
