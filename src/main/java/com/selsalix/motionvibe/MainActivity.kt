/*
 * Hosts the signed-in member's screens in one fragment container. The bottom navigation swaps the
 * Home and Account tabs, and openWebPage stacks a WebViewFragment over the current tab. The
 * activity also runs backend calls for the tabs: the FFC bucks load for the fitnessformula brand,
 * whose result goes into ObservedPreferences, and the check-in, whose new count goes straight into
 * the shown HomeFragment. callsInProgress lets overlapping calls share one spinner, which stays
 * visible until the last call ends.
 */
package com.selsalix.motionvibe

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.fragment.AccountFragment
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Calendar
import javax.inject.Inject

/**
 * The signed-in member's screen: the Home and Account tabs under a bottom navigation, and the web
 * pages they open on top.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), ProgressInterface {

    @Inject
    lateinit var appService: AppService

    @Inject
    lateinit var observedPreferences: ObservedPreferences

    private val disposable = CompositeDisposable()
    /**
     * The number of calls that have started showProgress and not yet reached hideProgress.
     */
    private var callsInProgress = 0

    /**
     * The view is looked up on every access, so this is usable only after setContentView.
     */
    private val bottomNavigation: BottomNavigationView
        get() = findViewById(R.id.mainBottomNavigation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Returning true keeps the tapped item selected. Item ids other than the two tabs change
        // nothing else.
        bottomNavigation.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.navigationHome -> showTab(HomeFragment())
                R.id.navigationAccount -> showTab(AccountFragment())
            }
            true
        }
        // Runs only on a fresh start. After recreation, the fragment manager restores the fragment
        // that was shown, which may be a web page.
        if (savedInstanceState == null) showTab(HomeFragment())
        // The bucks are requested on every creation of this activity, recreation included.
        if (Flavor.getFlavor() == Flavor.fitnessformula) loadFFCBucks()
    }

    /**
     * The member's FFC bucks from the backend, for the account screen to show.
     */
    private fun loadFFCBucks() {
        // When no member is stored, no request is made.
        val user = User.get(this) ?: return
        appService.getFFCBucks(user.appUserId)
            .attachProgressInterface(this)
            .subscribe({ observedPreferences.ffcBucksData = it }, { FirebaseCrashlytics.getInstance().recordException(it) })
            .addTo(disposable)
    }

    private fun showTab(fragment: Fragment) {
        // Pops the top back stack entry, such as a web page opened over the old tab. The pop is
        // queued and runs before the replace below commits.
        supportFragmentManager.popBackStack()
        supportFragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, fragment).commit()
    }

    /**
     * Opens a web page over the current tab; back returns to it.
     */
    fun openWebPage(url: String, title: String?) {
        // addToBackStack(null) lets back undo this replace and show the tab again.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainFragmentContainer, WebViewFragment.getInstance(url, title))
            .addToBackStack(null)
            .commit()
    }

    fun navigateToAboutUs() = openWebPage(Links.aboutUs(), getString(R.string.profile_menu_about))

    fun showBottomNavigation(show: Boolean) {
        // isVisible = false sets the view to GONE, so the container can take the freed space.
        bottomNavigation.isVisible = show
    }

    /**
     * Back from a web page: the check-in entry points (the tabs) show again.
     */
    fun setupCheckinItems() = showBottomNavigation(true)

    /**
     * Checks the member in at the favourite club, then shows the new count on the home header.
     */
    fun onCheckinClicked() {
        val user = User.get(this) ?: return
        // The home club chosen in ObservedPreferences wins. The member's favourite organization is
        // used only when no home club is set.
        val organizationId = observedPreferences.homeClub?.organizationID ?: user.favoriteOrganizationID
        // flatMap requests the count only after the check-in has answered. A failure of either
        // call reaches the error handler below.
        appService.checkin(user.appUserId, organizationId)
            .flatMap { appService.getCheckinCount(user.appUserId, HomeFragment.firstDayOf(Calendar.DAY_OF_YEAR)) }
            .attachProgressInterface(this)
            .subscribe({ total ->
                Toast.makeText(this, R.string.checkin_done, Toast.LENGTH_SHORT).show()
                // Only a HomeFragment currently attached gets the new total. When the Account tab
                // is shown instead, the toast still appears but no header is updated.
                supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.onCheckedIn(total)
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(this, R.string.checkin_failed, Toast.LENGTH_LONG).show()
            }).addTo(disposable)
    }

    override fun showProgress() {
        // For example, with two calls in flight the count is 2. The first hideProgress brings it
        // to 1 and the spinner stays; the second brings it to 0 and hides it.
        callsInProgress++
        findViewById<View>(R.id.mainProgress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // An unmatched hideProgress leaves the count at zero rather than negative.
        if (--callsInProgress <= 0) {
            callsInProgress = 0
            findViewById<View>(R.id.mainProgress).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Disposes the bucks and check-in calls still pending, so their callbacks do not run
        // against a destroyed activity.
        disposable.clear()
        super.onDestroy()
    }
}
