/*
 * Opens pages in MainActivity's WebViewFragment through openWebPage and checks the toolbar title
 * and the two progress indicators. Each test calls the page's WebChromeClient or WebViewClient
 * callbacks directly through the Robolectric shadow, as a loading page would, and reads the views
 * right after each call. A page opened with no title shows its URL until the page reports one. A
 * given title stays even when the page reports another.
 */
package com.selsalix.motionvibe.ui.fragment

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.TestBackend
import com.selsalix.motionvibe.TestBackend.Companion.settle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {
    @get:Rule
    val backend = TestBackend()

    /**
     * Each call builds a new activity, so the second open in a test does not reuse the first page.
     */
    private fun open(url: String, title: String?): View {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.openWebPage(url, title)
        settle()
        return activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!.requireView()
    }

    private fun title(page: View) = page.findViewById<TextView>(R.id.toolbarFragmentTitle).text.toString()

    @Test
    fun untitledPage_showsItsUrlUntilThePageTitleArrives() {
        val page = open("https://club.test/news", null)
        val webView = page.findViewById<WebView>(R.id.webview)
        assertEquals("https://club.test/news", title(page))

        // The title callback replaces the URL only because no title was passed to openWebPage.
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Club News")

        assertEquals("Club News", title(page))
    }

    @Test
    fun progress_barFillsForPagesAndSpinnerShowsForTheActivityPage() {
        val page = open("https://club.test/news", "News")
        val webView = page.findViewById<WebView>(R.id.webview)
        val bar = page.findViewById<ProgressBar>(R.id.webviewProgress)
        // At progress 40 the horizontal bar is visible and holds 40.
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 40)
        assertEquals(40 to View.VISIBLE, bar.progress to bar.visibility)
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Other")
        assertEquals("News", title(page))

        // For this activity URL the circular spinner is used: visible from onPageStarted until
        // onPageFinished.
        val activityPage = open("https://club.test/activity", "My Activity")
        val activityView = activityPage.findViewById<WebView>(R.id.webview)
        val spinner = activityPage.findViewById<ProgressBar>(R.id.webViewProgressCircular)
        shadowOf(activityView).webViewClient.onPageStarted(activityView, "https://club.test/activity", null)
        assertEquals(View.VISIBLE, spinner.visibility)
        shadowOf(activityView).webViewClient.onPageFinished(activityView, "https://club.test/activity")
        assertEquals(View.GONE, spinner.visibility)
    }
}
