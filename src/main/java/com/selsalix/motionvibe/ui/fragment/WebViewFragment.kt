/*
 * Shows a web page inside a fragment, with toolbar styling picked from the build flavor and a flag
 * passed in the arguments. getInstance packs the url, title and flag into the argument bundle, and
 * lazy properties read them back on first use, so arguments must be set before navigationSettings
 * or onViewCreated run. onViewCreated registers a back handler, restyles the title view per flavor
 * when the flag is set, sets the toolbar title and configures the WebView with one of two progress
 * views. It then loads the url and turns on DOM storage and JavaScript. onDestroyView asks
 * MainActivity to show the bottom navigation again.
 */
package com.selsalix.motionvibe.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.checkConnectionAndLoadUrl
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setup

class WebViewFragment : BaseFragment() {

    /**
     * Read lazily from the arguments; it is null when the fragment has no arguments or no value
     * under this key.
     */
    private val url: String? by lazy {
        arguments?.getString(KEY_URL)
    }

    private val title: String? by lazy {
        arguments?.getString(KEY_TITLE)
    }

    /**
     * Defaults to false when the arguments are missing. It chooses between the flavor-specific
     * toolbars below and the plain up-arrow toolbar.
     */
    private val hasDifferentToolbar: Boolean by lazy{
        arguments?.getBoolean(KEY_HAS_DIFFERENT_TOOLBAR, false) ?: false
    }

    override val layoutId: Int = R.layout.fragment_web_view

    /**
     * Lazy, so the flavor and title are checked once per fragment instance, and later changes to
     * the arguments are not seen.
     */
    override val navigationSettings: NavigationSettings by lazy {
        if (hasDifferentToolbar) {
            when (Flavor.flavor) {
                Flavor.onelifegoogle -> NavigationSettings(
                    toolbarBackgroundColor = R.color.black,
                    statusBarColor = R.color.black,
                    titleTextColor = Color.WHITE
                )
                Flavor.crossroadfitness -> NavigationSettings(
                    toolbarBackgroundColor = R.color.accountFragmentBackground,
                    statusBarColor = R.color.accountFragmentBackground,
                    titleTextColor = Color.WHITE
                )
                // These flavors share one color. The exact title "My Activity" gets no up-button
                // drawable, and any other title, including null, keeps the arrow.
                Flavor.ymcaaustin, Flavor.ymcainlandnw, Flavor.ymcafoothills, Flavor.ymcamerrimackvalley -> {
                    if (title == "My Activity") {
                        NavigationSettings(
                            toolbarBackgroundColor = R.color.homeHeaderCheckInColorYMCAAustin,
                            statusBarColor = R.color.homeHeaderCheckInColorYMCAAustin
                        )
                    } else {
                        NavigationSettings(
                            upButtonDrawable = R.drawable.ic_up_arrow,
                            toolbarBackgroundColor = R.color.homeHeaderCheckInColorYMCAAustin,
                            statusBarColor = R.color.homeHeaderCheckInColorYMCAAustin
                        )
                    }
                }
                Flavor.copperunion -> NavigationSettings(
                    toolbarBackgroundColor = R.color.copperunionBlue,
                    statusBarColor = R.color.copperunionBlue,
                    titleTextColor = Color.WHITE
                )
                Flavor.cambridgegroup -> NavigationSettings(
                    toolbarBackgroundColor = R.color.cambridgeBlue,
                    statusBarColor = R.color.cambridgeBlue,
                    titleTextColor = Color.WHITE
                )
                Flavor.newmexicosportswellness -> NavigationSettings(
                    toolbarBackgroundColor = R.color.newMexicoColor,
                    statusBarColor = R.color.newMexicoColor
                )
                else -> NavigationSettings(
                    toolbarBackgroundColor = R.color.mainBottomNavColor,
                    statusBarColor = R.color.mainBottomNavColor,
                    titleTextColor = Color.WHITE
                )
            }
        } else {
            // Used whenever the flag is false, whatever the flavor.
            NavigationSettings(
                upButtonDrawable = R.drawable.ic_up_arrow,
                toolbarBackgroundColor = R.color.colorPrimary
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Enabled from the start, so it takes the first back press. It asks MainActivity to set up
        // check-in items, disables itself, then dispatches back again so the next handler or the
        // default runs. Without disabling first, the second dispatch would come straight back
        // here.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as? MainActivity)?.setupCheckinItems()
                when {
                    isEnabled -> {
                        isEnabled = false
                        requireActivity().onBackPressed()
                    }
                }
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, callback
        )

        // The title view is restyled only when the flag is set. The flavor groups here differ from
        // those in navigationSettings, and unlisted flavors get centered text.
        if (hasDifferentToolbar) {
        when(Flavor.flavor) {
            Flavor.onelifegoogle, Flavor.crossroadfitness, Flavor.copperunion, Flavor.newmexicosportswellness, Flavor.merritgoogle -> {
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).gravity = Gravity.START
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).gravity = Gravity.BOTTOM
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).setTextAppearance(R.style.toolbarFragmentTitleText)
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).setPadding(0, 0, 0, 8.px.toInt())
            }
            Flavor.ymcaaustin, Flavor.ymcainlandnw, Flavor.cambridgegroup, Flavor.ymcafoothills, Flavor.ymcamerrimackvalley -> {
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).gravity = Gravity.START
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).gravity = Gravity.CENTER_VERTICAL
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).setTextAppearance(R.style.toolbarFragmentTitleText)

            }
            else -> {
                view.findViewById<TextView>(R.id.toolbarFragmentTitle).gravity = Gravity.CENTER
            }
        }

        }

        // With no title, the url itself is shown until a page title arrives. With neither a title
        // nor a url, the toolbar text is empty.
        if(title == null) {
            setToolbarTitle(url ?: "")
        } else {
            setToolbarTitle(title.toString())
        }
        // Both "My Activity" and "Activity" use the circular progress view and activity mode.
        // Every other title uses webviewProgress.
        if (title == "My Activity" || title == "Activity") {
            view.findViewById<WebView>(R.id.webview).setup(
                view.findViewById<ProgressBar>(R.id.webViewProgressCircular),
                isActivityWebView = true,
                changeTitle = { _, pageTitle ->
                    if (title == null) {
                        // A title passed in arguments always wins over the page's own title, so
                        // pageTitle is used only when none was given.
                        setToolbarTitle(pageTitle)
                    } else setToolbarTitle(title.toString())
                })
        } else {
            view.findViewById<WebView>(R.id.webview).setup(
                view.findViewById<ProgressBar>(R.id.webviewProgress),
                changeTitle = { _, pageTitle ->
                    if (title == null) {
                        setToolbarTitle(pageTitle)
                    } else setToolbarTitle(title.toString())
                })
        }
        // A null url becomes an empty string before it is passed on.
        view.findViewById<WebView>(R.id.webview).checkConnectionAndLoadUrl(this.url ?: "" )
        view.findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
        view.findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true



    }

    /**
     * Runs whenever the view is torn down, including after back. The cast is unchecked, so hosting
     * this fragment in another activity throws ClassCastException here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as MainActivity).showBottomNavigation(true)
    }

    companion object {

        /**
         * Private, so only getInstance can set the flag; the other two keys are public.
         */
        private const val KEY_HAS_DIFFERENT_TOOLBAR = "differentToolbar"
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"

        /**
         * The url is required and the title may be null. putString stores the null, so the title
         * property reads it back as null and the url becomes the toolbar text.
         */
        fun getInstance(url: String, title: String?, hasDifferentToolbar: Boolean = false) = WebViewFragment()
            .apply {
                val bundle = Bundle()
                bundle.putString(KEY_URL, url)
                bundle.putString(KEY_TITLE, title)
                bundle.putBoolean(KEY_HAS_DIFFERENT_TOOLBAR, hasDifferentToolbar)
                arguments = bundle
            }
    }
}
