package com.selsalix.motionvibe.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import com.selsalix.motionvibe.R

/**
 * Keeps navigation inside the view and reports the page's progress and title. An activity page
 * shows its spinner until the page has loaded; other pages fill the progress bar as they load.
 */
fun WebView.setup(
    progress: ProgressBar? = null,
    isActivityWebView: Boolean = false,
    changeTitle: ((WebView, String) -> Unit)? = null
) {
    webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            if (isActivityWebView) progress?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String?) {
            progress?.visibility = View.GONE
        }
    }
    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (isActivityWebView) return
            progress?.progress = newProgress
            progress?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            title?.let { changeTitle?.invoke(view, it) }
        }
    }
}

/**
 * Loads the page only with a network connection; without one, says so instead.
 */
@Suppress("DEPRECATION")
fun WebView.checkConnectionAndLoadUrl(url: String) {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (connectivity.activeNetworkInfo?.isConnected == true) {
        loadUrl(url)
    } else {
        Toast.makeText(context, R.string.error_noConnection, Toast.LENGTH_LONG).show()
    }
}
