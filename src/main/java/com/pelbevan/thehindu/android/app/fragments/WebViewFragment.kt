/*
 * The WebView is built and loaded in onCreateView. Each new view, such as one made on return from
 * the back stack, loads the page again from the start.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.pelbevan.thehindu.android.R

/** A tab showing one web page (argument "param1" is its URL). */
class WebViewFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        val webView: WebView = view.findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a plain WebViewClient set, links open inside this view and not in an outside
        // browser.
        webView.webViewClient = WebViewClient()
        // A missing "param1" argument loads the empty string.
        webView.loadUrl(arguments?.getString("param1") ?: "")
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }
}
