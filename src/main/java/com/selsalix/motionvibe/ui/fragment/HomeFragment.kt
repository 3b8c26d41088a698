/*
 * Builds the Home list once the view exists. It reads the stored member and fetches their clubs,
 * then picks the home club: the saved one, or else the member's favourite. It zips seven backend
 * calls for that club and member into one header row followed by one row per featured link, and
 * hands the list to a DelegateAdapter. The header is kept in a field so a later check-in can
 * update its total in place through a payload instead of reloading. Link callbacks from the rows
 * all go through onLinkClickedBase, and every subscription joins the base class's disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderPayload
import com.selsalix.motionvibe.ui.adapter.HomeHeaderPopupType
import com.selsalix.motionvibe.ui.adapter.PromotionDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.onLinkClicked
import com.selsalix.motionvibe.utils.showDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The Home tab: the header for the member's favourite club, then the club's featured links.
 */
@AndroidEntryPoint(BaseFragment::class)
class HomeFragment : Hilt_HomeFragment() {
    override val layoutId: Int get() = R.layout.fragment_home
    override val navigationSettings = NavigationSettings()

    val adapter = DelegateAdapter()
    /**
     * Set while the list is built and read by onCheckedIn; it stays null until a load has reached
     * the zip's combiner.
     */
    private var header: HomeHeaderDisplayableItem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.homeRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
        // Without a stored member nothing is requested and the list stays empty.
        User.get(requireContext())?.let { loadHome(it) }
    }

    private fun loadHome(user: User) {
        user.getOrganizationsAsClubs(appService).flatMap { clubs ->
            val clubId = observedPreferences.homeClub?.organizationID ?: user.favoriteOrganizationID
            val club = clubs.find { it.organizationID == clubId }
            // zip combines one answer from each call, with the month count measured from the first
            // of this month and the year count from January 1. An error from any call ends the
            // whole chain in the error branch, so no partial list reaches the adapter.
            Observables.zip(
                appService.getDepartments(clubId),
                appService.getClubHours(clubId),
                appService.getCheckinCount(user.appUserId, firstDayOf(Calendar.DAY_OF_MONTH)),
                appService.getCheckinCount(user.appUserId, firstDayOf(Calendar.DAY_OF_YEAR)),
                appService.getPromotions(clubId),
                appService.getAppBanners(user.appUserId),
                appService.getFeaturedLinks(clubId)
            ) { departments, hours, monthCheckins, yearCheckins, promotions, banners, links ->
                val header = HomeHeaderDisplayableItem(
                    user = user,
                    favoriteOrganization = club,
                    favoriteOrganizationID = clubId,
                    subNavItems = departments.toMutableList(),
                    checkInCount = monthCheckins,
                    appUserId = user.appUserId,
                    onProfileClicked = {
                        requireActivity().findViewById<BottomNavigationView>(R.id.mainBottomNavigation)
                            .selectedItemId = R.id.navigationAccount
                    },
                    onCheckInClicked = { (requireActivity() as MainActivity).onCheckinClicked() },
                    onLinkClicked = ::onLinkClickedBase,
                    onClubMoreInfoClicked = { onLinkClickedBase(club?.organizationName ?: "", Links.club(clubId)) },
                    onFindMoreLocationClicked = { showDialogFragment(MoreLocationsFragment()) },
                    clubHours = hours,
                    onAnimationFinished = ::showBadgePopup,
                    canShowBadge = true,
                    totalCheckinCount = yearCheckins,
                    promotions = promotions.map {
                        // A missing title or link becomes an empty string; the click goes through
                        // PromotionLinkClick, which passes no department.
                        PromotionDisplayableItem(it.title ?: "", it.imageURL, it.link ?: "", PromotionLinkClick(this))
                    },
                    appBanners = banners,
                    onAppBannerClose = { closeBanner(user, it) }
                )
                // This same instance is later found in the adapter's items by onCheckedIn.
                this.header = header
                // The header is always the first row, followed by the links in the order the
                // backend returned them.
                listOf(header) + links.map {
                    FeaturedLinkDisplayableItem(it.title ?: "", it.link ?: "", FeaturedLinkClick(this))
                }
            }
        }.attachProgressInterface(requireActivity() as ProgressInterface)
            .subscribe({
                // Here header is the fragment's field set above. If nothing is saved yet, the club
                // just shown becomes the home club, and that write also emits HomeClub on
                // ObservedPreferences.observable.
                if (observedPreferences.homeClub == null) observedPreferences.homeClub = header?.favoriteOrganization
                adapter.updateItems(it)
            }, {
                // The failure is recorded in Crashlytics and shown as a long toast; the adapter
                // keeps whatever rows it already had.
                FirebaseCrashlytics.getInstance().recordException(it)
                Toast.makeText(requireContext(), R.string.home_error_load, Toast.LENGTH_LONG).show()
            }).addTo(disposable)
    }

    /**
     * Every link on this screen goes through here, which passes the department on to onLinkClicked
     * in ViewUtils.
     */
    fun onLinkClickedBase(title: String, url: String, departmentId: Int? = null) {
        onLinkClicked(title, url, departmentId)
    }

    /**
     * After a check-in: the header shows the new total without a full rebind.
     */
    fun onCheckedIn(totalCheckins: Int) {
        // Before the first load there is no header to update.
        val header = header ?: return
        header.totalCheckinCount = totalCheckins
        // The TotalCheckins payload lets the header rebind only its total through bindPartially,
        // without a full bind.
        adapter.notifyItemChanged(adapter.items.indexOf(header), HomeHeaderPayload.TotalCheckins)
    }

    private fun closeBanner(user: User, banner: AppBanner) {
        // The answer is ignored and a failure is only recorded, so the member sees nothing if the
        // close fails.
        appService.closeAppBanner(user.appUserId, banner.bannerID)
            .attachProgressInterface(requireActivity() as ProgressInterface)
            .subscribe({}, { FirebaseCrashlytics.getInstance().recordException(it) })
            .addTo(disposable)
    }

    /**
     * Called by the header when its animation ends; a null type returns before any dialog is
     * built.
     */
    private fun showBadgePopup(type: HomeHeaderPopupType?) {
        val message = when (type) {
            HomeHeaderPopupType.Club100 -> R.string.home_popup_club100
            HomeHeaderPopupType.Club150 -> R.string.home_popup_club150
            null -> return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.home_popup_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        /**
         * The first day of the current month (DAY_OF_MONTH) or year (DAY_OF_YEAR), as yyyy-MM-dd.
         */
        fun firstDayOf(field: Int): String {
            // set(field, 1) moves today's calendar to the first day: on the 17th of a month,
            // DAY_OF_MONTH gives the 1st of that month, and DAY_OF_YEAR gives January 1 of this
            // year. Locale.US keeps Western digits whatever the device's locale.
            val calendar = Calendar.getInstance().apply { set(field, 1) }
            return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
        }
    }
}
