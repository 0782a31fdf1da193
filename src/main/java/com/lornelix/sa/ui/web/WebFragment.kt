/*
 * Builds a bare WebView in code rather than inflating a layout. Either factory puts a URL or an
 * HTML string into the arguments, and onCreateView loads whichever it finds. The callback is
 * attached afterwards through a chained setter and is held only in a field, unlike the arguments.
 */
package com.lornelix.sa.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows a URL, or static HTML content, in a WebView and reports loading progress (0 to 100) and
 * the finished page through the callback.
 */
class WebFragment : Fragment() {

    companion object {
        private const val ARG_URL = "com.lornelix.sa.ui.web.arg.URL"
        private const val ARG_CONTENT = "com.lornelix.sa.ui.web.arg.CONTENT"

        fun newInstance(url: String) = WebFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }

        fun newInstanceForStaticContent(content: String) = WebFragment().apply {
            arguments = Bundle().apply { putString(ARG_CONTENT, content) }
        }
    }

    /**
     * Null until callback() is called, so progress and page-finished events before then are
     * dropped.
     */
    private var callback: WebFragmentCallback? = null

    fun callback(callback: WebFragmentCallback): WebFragment {
        this.callback = callback
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                callback?.onProgress(newProgress)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                callback?.onRendered()
            }
        }
        // The HTML content wins when both keys are present. With neither, an empty URL is loaded.
        val content = arguments?.getString(ARG_CONTENT)
        if (content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(arguments?.getString(ARG_URL).orEmpty())
        }
        return webView
    }
}
