package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.pelbevan.thehindu.android.app.listeners.IWebViewListener

/**
 * The "JSBridge" object of the plans page: the page calls JSBridge.shareData("productId|termId")
 * or shareData("success"); the call is handed to the listener on the main thread.
 */
class JSBridge(val context: Context, private val listener: IWebViewListener) {
    @JavascriptInterface
    fun shareData(data: String?) {
        Handler(Looper.getMainLooper()).post { listener.shareData(data) }
    }
}
