package com.selsalix.motionvibe.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.setup

/**
 * Home screen header row: greeting, check-in buttons, club information, sub navigation and promotions.
 */
class HomeHeaderDisplayableItem(
    private val user: User,
    var scheduleList: MutableList<ScheduleItem>? = null,
    var favoriteOrganization: Organization? = null,
    var favoriteOrganizationID: Int,
    var subNavItems: MutableList<DepartmentImage>? = null,
    val checkInCount: Int?,
    private val appUserId: Int,
    private val onProfileClicked: () -> Unit,
    private val onCheckInClicked: () -> Unit,
    private var currentlyShownTab: SubNavTab = SubNavTab.CLUB_MENU,
    private val onLinkClicked: (String, String, Int) -> Unit,
    val onClubMoreInfoCLicked: () -> Unit,
    val onFindMoreLocationClicked: () -> Unit,
    var clubHours: List<ClubHours>? = null,
    private val onAnimationFinished: (HomeHeaderPopupType?) -> Unit = {},
    var canShowBadge: Boolean = false,
    var totalCheckinCount: Int?,
    var promotions:List<PromotionDisplayableItem> =  emptyList(),
    var appBanners : List<AppBanner> =  emptyList(),
    var appBannersDispItems : MutableList<AppBannerDisplayableItem> = mutableListOf(),
    val onAppBannerClose:(AppBanner) -> Unit,
    var januaryPoints: Int? = null,
    val canShowChallengePopup: Boolean = false
) : DiffUtilDisplayableItem {

    override fun getChangePayload(item: DiffUtilDisplayableItem): Any? {
        return super.getChangePayload(item)
    }

    // Any two header items count as the same row, so a list is expected to hold at most one header
    // and DiffUtil never removes and re-inserts it.
    override fun isSameItem(other: DiffUtilDisplayableItem) = other is HomeHeaderDisplayableItem

    // Content equality looks only at the user, so two headers with the same user count as
    // unchanged even if their other fields differ.
    override fun isSameContent(other: DiffUtilDisplayableItem) =
        other is HomeHeaderDisplayableItem && other.user == this.user

    override fun getViewType() = ViewType.HOME_HEADER

    // Every payload entry is cast to HomeHeaderPayload; a payload of any other type throws
    // ClassCastException here.
    override fun bindPartially(view: View, payload: List<Any?>) {
        super.bindPartially(view, payload)
        payload.forEach {
            when (it as HomeHeaderPayload) {
                HomeHeaderPayload.RewardPoints -> {
                    // Same flavor gate as in bind, so a RewardPoints payload never shows the
                    // challenge on flavors where a full bind would not.
                    if (Flavor.flavor == Flavor.ymcaoldcolony) {
                        setupJanuaryChallenge(view)
                    }
                }

                // Lets the check-in total refresh without rebinding the whole header.
                HomeHeaderPayload.TotalCheckins -> bindTotalCheckinCount(view)

                else -> {}
            }
        }
    }

    // Held on the item, not the view, so a newly built header item starts with this false again.
    private var wasPopupShown = false

    private val adapter = DelegateAdapter()
    private val bannerAdapter = DelegateAdapter()
    // Bound to the main looper so anything posted from the promotions code runs on the UI thread.
    val promotionsHandler = Handler(Looper.getMainLooper())


    // Forces the club menu tab and redraws the tab state right away.
    private fun selectClubMenuTab(itemView: View) {
        currentlyShownTab = SubNavTab.CLUB_MENU
        syncTab(itemView)
    }

    override fun bind(view: View) {
        // Views are recycled, so these are reset to hidden on every bind and shown again only by
        // later steps.
        view.findViewById<View>(R.id.subNavIndicator).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.homeHeaderButtonLayout).visibility = View.GONE

        bindCheckinButton(view)
        setupClubInformationContainer(view)

        // The burn text shows only on non-main flavors and only when user.about equals "SH"; every
        // other case hides it explicitly so a recycled view keeps no stale state.
        if (!Flavor.isMainFlavours() && user.about == "SH"){
            setCheckInText(view)
            view.findViewById<TextView>(R.id.homeHeaderBurn).visibility = View.VISIBLE
        }
        else {
            view.findViewById<TextView>(R.id.homeHeaderBurn).visibility = View.GONE
        }
        val webView = view.findViewById<WebView>(R.id.subNavWebView)
        webView.setup()

        bindRecyclerView(view)

        syncTab(view)

        view.findViewById<Button>(R.id.homeHeaderCheckIn).setOnClickListener { onCheckInClicked() }
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).setOnClickListener { onCheckInClicked() }
        // Both check-in buttons get the same listener, but the old one is always hidden; the new
        // one shows on every flavor except copperunion.
        view.findViewById<Button>(R.id.homeHeaderCheckIn).visibility = View.GONE
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).visibility = if (Flavor.flavor != Flavor.copperunion) View.VISIBLE else View.GONE

        view.findViewById<TextView>(R.id.homeHeaderUsername).text = user.firstName
        // The profile image is always hidden here, yet it still gets its click listener.
        view.findViewById<ImageView>(R.id.homeHeaderProfile).visibility = View.GONE
        view.findViewById<ImageView>(R.id.homeHeaderProfile).setOnClickListener { onProfileClicked() }

        // shgoogle shows no greeting, tdlm, albany and jointynews get a fixed greeting, and every
        // other flavor gets a greeting based on the time of day.
        if(Flavor.flavor == Flavor.shgoogle) {
            view.findViewById<TextView>(R.id.homeHeaderGreeting).visibility= View.GONE
        } else {
            when (Flavor.flavor) {
                Flavor.tdlm, Flavor.albany, Flavor.jointynews ->{
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).text = view.context.getString(
                        R.string.greeting_y,
                    )
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).visibility = View.VISIBLE

                }
                else -> {
                    val timeOfDay = getTimeOfDay()

                    val greetingString = when (timeOfDay) {
                        TimeOfDay.Morning -> view.context.getString(R.string.greeting_morning)
                        TimeOfDay.Afternoon -> view.context.getString(R.string.greeting_afternoon)
                        TimeOfDay.Evening -> view.context.getString(R.string.greeting_evening)
                    }
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).text = view.context.getString(
                        R.string.home_profile_greeting_noName,
                        greetingString
                    )
                    view.findViewById<TextView>(R.id.homeHeaderGreeting).visibility = View.VISIBLE
                }
            }
        }

        if (Flavor.flavor == Flavor.jccweinstein) {
            view.findViewById<ImageView>(R.id.homeHeaderLogo).setImageDrawable(view.context.getDrawable(R.drawable.ic_logo_splash))
        }


        // Also reached from bindPartially through the TotalCheckins payload, so it must give the
        // same result whether called from a full or a partial bind.
        bindTotalCheckinCount(view)

        if (Flavor.flavor == Flavor.ymcaoldcolony) {
            setupJanuaryChallenge(view)
        }
        setupPromotions(view)
    }
}
