/*
 * Builds and binds the home screen's header row as a DiffUtil displayable item, choosing layout,
 * colors, texts and click targets by the build flavor in Flavor.flavor. A full bind styles the
 * check-in buttons, the club card, the greeting and the sub-navigation grid or web page, then adds
 * check-in badges, the monthly challenge, a promotions carousel and app banners. A partial bind
 * only reruns the challenge or the check-in badge. Clicks never act on their own: they call the
 * lambdas passed to the constructor, such as onCheckInClicked, onLinkClicked and
 * onClubMoreInfoClicked. State that outlives a single bind is kept on the item itself: the
 * selected tab, the grid and banner adapters, the banner item list, the popup flag and the
 * main-thread handler that drives promotion scrolling.
 */
package com.selsalix.motionvibe.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Flavor.Companion.flavor
import com.selsalix.motionvibe.Links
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
import com.selsalix.motionvibe.utils.getCurrentDateTime
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.setup
import com.selsalix.motionvibe.utils.setupMargin
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.item_home_header.view.*
import me.relex.circleindicator.CircleIndicator2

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
    private val onLinkClicked: (String, String, Int?) -> Unit,
    val onClubMoreInfoClicked: () -> Unit,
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

    // Adds nothing of its own, so whatever payload the DiffUtilDisplayableItem default returns is
    // what bindPartially later receives.
    override fun getChangePayload(item: DiffUtilDisplayableItem): Any? {
        return super.getChangePayload(item)
    }

    // Any two header items count as the same item, so DiffUtil treats a new header as an update of
    // the old one rather than as a removal plus an insertion.
    override fun isSameItem(other: DiffUtilDisplayableItem) = other is HomeHeaderDisplayableItem

    // Content equality looks only at user. A new header whose schedule, hours, promotions or
    // counts differ, but whose user is equal, counts as unchanged, so only a payload can refresh
    // those parts.
    override fun isSameContent(other: DiffUtilDisplayableItem) =
        other is HomeHeaderDisplayableItem && other.user == this.user

    override fun getViewType() = ViewType.HOME_HEADER

    // Runs the default partial bind, then handles each payload element in turn. Every element must
    // be a HomeHeaderPayload, because the cast throws for any other type or for a null.
    // RewardPoints redraws only the monthly challenge, and only for the one flavor that shows it.
    // TotalCheckins reruns bindTotalCheckinCount, which restarts its progress animation from zero.
    // Other payload values are ignored.
    override fun bindPartially(view: View, payload: List<Any?>) {
        super.bindPartially(view, payload)
        payload.forEach {
            when (it as HomeHeaderPayload) {
                HomeHeaderPayload.RewardPoints -> {
                    if (Flavor.flavor == Flavor.ymcaoldcolony) {
                        setupJanuaryChallenge(view)
                    }
                }

                HomeHeaderPayload.TotalCheckins -> bindTotalCheckinCount(view)

                else -> {}
            }
        }
    }

    // Set once a challenge popup has been requested, so the progress animations call
    // onAnimationFinished at most once per item instance, even when bind or bindPartially runs
    // again.
    private var wasPopupShown = false

    // Adapter for the sub-navigation grid. It lives on the item rather than on the view, so
    // showClubMenu can update it and bindRecyclerView can hand it to whichever recycled view is
    // being bound.
    private val adapter = DelegateAdapter()
    // Adapter for the app banner carousel. setupAppBanners fills it from appBannersDispItems, and
    // the banner close callbacks notify it of removals.
    private val bannerAdapter = DelegateAdapter()
    // Main-thread handler that owns the promotion auto-scroll runnable. setupPromotions clears
    // every pending callback on it first, so repeated binds do not stack several scroll loops.
    val promotionsHandler = Handler(Looper.getMainLooper())


    // Handler for the club menu button: it records CLUB_MENU as the shown tab, then lets syncTab
    // move the indicator and show the grid.
    private fun selectClubMenuTab(itemView: View) {
        currentlyShownTab = SubNavTab.CLUB_MENU
        syncTab(itemView)
    }

    // Full bind. The order of steps matters because later lines override what earlier helpers set.
    // For example, the check-in button visibility below is set after setupClubInformationContainer
    // has styled that button, and syncTab runs only after bindRecyclerView has given the grid its
    // adapter.
    override fun bind(view: View) {
        // Both start hidden on every bind, so a recycled view never carries them over from an
        // earlier bind.
        view.findViewById<View>(R.id.subNavIndicator).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.homeHeaderButtonLayout).visibility = View.GONE

        bindCheckinButton(view)
        setupClubInformationContainer(view)

        // The burn line shows only when the flavor is not one of the main flavors and the user's
        // about field is exactly "SH". Otherwise it is hidden, so a recycled view does not keep an
        // old value.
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
        bindVibeButton(view)
        // The club menu button always switches back to the grid, while the vibe button's behaviour
        // is decided per flavor in bindVibeButton.
        view.findViewById<Button>(R.id.subNavClubMenu).setOnClickListener { selectClubMenuTab(view) }

        // Applies currentlyShownTab, which survives rebinds, so a header rebound after the vibe
        // tab was opened stays on that tab.
        syncTab(view)

        // Both check-in buttons call the same callback. The older homeHeaderCheckIn button is then
        // hidden for every flavor. The newer one is shown for every flavor but one, which
        // overrides any visibility setupClubInformationContainer gave it.
        view.findViewById<Button>(R.id.homeHeaderCheckIn).setOnClickListener { onCheckInClicked() }
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).setOnClickListener { onCheckInClicked() }
        view.findViewById<Button>(R.id.homeHeaderCheckIn).visibility = View.GONE
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).visibility = if (Flavor.flavor != Flavor.copperunion) View.VISIBLE else View.GONE

        view.findViewById<TextView>(R.id.homeHeaderUsername).text = user.firstName
        // The profile image keeps a click listener but is hidden on every bind, so the listener
        // only matters if a later step shows the image.
        view.findViewById<ImageView>(R.id.homeHeaderProfile).visibility = View.GONE
        view.findViewById<ImageView>(R.id.homeHeaderProfile).setOnClickListener { onProfileClicked() }

        // Greeting choice: one flavor hides the greeting, three flavors use a fixed greeting
        // string, and all others build a time-of-day greeting. For example, getTimeOfDay returning
        // Afternoon puts the afternoon string into home_profile_greeting_noName.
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

        // For one flavor, the header logo is replaced with the splash logo drawable.
        if (Flavor.flavor == Flavor.jccweinstein) {
            view.findViewById<ImageView>(R.id.homeHeaderLogo).setImageDrawable(view.context.getDrawable(R.drawable.ic_logo_splash))
        }


        // Badge, challenge, promotions and banners come last because they only add content to the
        // already styled header.
        bindTotalCheckinCount(view)

        if (Flavor.flavor == Flavor.ymcaoldcolony) {
            setupJanuaryChallenge(view)
        }
        setupPromotions(view)
        setupAppBanners(appBanners, view)
    }

    // Gives the sub-navigation grid a flavor-specific GridLayoutManager on first bind and this
    // item's adapter on every bind. The layout manager is kept when the view is recycled, so any
    // span lookup below keeps reading the item instance that created it.
    private fun bindRecyclerView(itemView: View) {
        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).apply {
            // A RecyclerView holds only one layout manager, and reusing the existing one keeps its
            // scroll state. Side effects inside the branches, such as cropping the background and
            // hiding the logo, run only on this first pass.
            if (layoutManager == null) {
                layoutManager = when (Flavor.flavor) {
                    Flavor.CREATION,
                    Flavor.CREATION_QA,
                    Flavor.CROSSROAD,
                    Flavor.SHERATON,
                    Flavor.SHERATONQA,
                    Flavor.BEAUREGARDS,
                    Flavor.UOTTAWA,
                    Flavor.ALGONQUINCOLLEGERES,
                    Flavor.STUDENTNCOLUOCWELLNESS,
                    Flavor.STUDENTNCOLUOCWELLNESSQA
                    -> {
                        val layoutManager = GridLayoutManager(
                            itemView.context,
                            2,
                            RecyclerView.VERTICAL,
                            false
                        )
                        // The first cell spans both columns and the rest take one column each, so
                        // five items lay out as rows [0], [1,2], [3,4].
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int) = if (position == 0) 2 else 1
                        }
                        layoutManager
                    }
                    Flavor.ABBOTSFORDQA,
                    Flavor.ABBOTSFORDREC
                    -> {
                        // These flavors use a single column, crop the background image to the
                        // screen width and hide the header logo.
                        val layoutManager = GridLayoutManager(
                            itemView.context,
                            1
                        )
                        val backgroundImageView =
                            itemView.findViewById<ImageView>(R.id.homeHeaderImageBackground)
                        cropTopBackgroundImage(backgroundImageView, itemView.resources)
                        itemView.findViewById<ImageView>(R.id.homeHeaderLogo).visibility = View.GONE
                        layoutManager
                    }
                    Flavor.PRISRECREATIONPROQA,
                    Flavor.PRISRECREATIONPROQAREC,
                    Flavor.PRISRECREATIONPRO
                    -> {
                        GridLayoutManager(
                            itemView.context,
                            1
                        )
                    }
                    Flavor.COHOERSQAREC -> {
                        val layoutManager = GridLayoutManager(
                            itemView.context,
                            2,
                            RecyclerView.VERTICAL,
                            false
                        )
                        // Positions 0 to 3 fill two rows of two cells, and position 4 onward takes
                        // a full row each, so six items give rows [0,1], [2,3], [4], [5].
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int) = if (position >= 4) 2 else 1
                        }
                        layoutManager
                    }
                    Flavor.SGKRAIL -> {
                        val layoutManager = GridLayoutManager(
                            itemView.context,
                            2,
                            RecyclerView.VERTICAL,
                            false
                        )
                        // Among the first nine items, only department 11 takes the full row
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            // A null subNavItems yields a null ID, which is not 11, so those first
                            // positions take one column. Positions 9 and above always span both
                            // columns.
                            override fun getSpanSize(position: Int) = when {
                                position <= 8 && subNavItems?.get(position)?.departmentID != 11 -> 1
                                else -> 2
                            }
                        }
                        layoutManager
                    }
                    else -> {
                        // Default for all other flavors: a plain two-column grid with one cell per
                        // item.
                        GridLayoutManager(
                            itemView.context,
                            2
                        )
                    }
                }
            }
            // Set on every bind so a recycled view shows this item's adapter, not the adapter of
            // the item that used the view before.
            this.adapter = this@HomeHeaderDisplayableItem.adapter
        }
    }

    // Styles the check-in buttons per flavor. A few branches change the grid overlay or the header
    // background instead. Only one branch runs, and flavors with no branch fall through to the
    // default tint on homeHeaderCheckIn.
    private fun bindCheckinButton(itemView: View) {
        when (Flavor.flavor) {
            Flavor.PRISRECREATIONPROQA,
            Flavor.PRISRECREATIONPROQAREC,
            Flavor.PRISRECREATIONPRO -> {
                // The SRC_ATOP color filter paints the button's background drawable in the bright
                // red color while keeping its shape.
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn).apply {
                    background
                        .setColorFilter(
                    BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(
                            ContextCompat
                                .getColor(
                                    context,
                                    R.color.colorBrightRed
                                ),
                            BlendModeCompat.SRC_ATOP
                        ))
                    }
            }
            Flavor.COHOERSVALLEYREC -> {
                // The background is wrapped with DrawableCompat so the tint applies across API
                // levels.
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(background),
                        ContextCompat.getColor(context, R.color.colorCheckinButtonFFC)
                    )
                }
            }
            Flavor.VBCTC -> {
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    DrawableCompat.setTint(
                        DrawableCompat.wrap(background),
                        ContextCompat.getColor(context, R.color.crossroadCheckInButtonColor)
                    )
                    setTextColor(ContextCompat.getColor(context, R.color.crossroadCheckInButtonTextColor))
                }
            }
            Flavor.SGKRAIL -> {
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    // The cast requires the button's parent to be a ConstraintLayout, because
                    // another parent type would throw ClassCastException. The height and bottom
                    // margin are sized through getPx.
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = 40.getPx().toInt()
                    }
                    setupMargin(0, 0, 0, 2.getPx().toInt())
                    backgroundTintList = ColorStateList.valueOf(Color.parseColor("#5c2e91"))
                }
            }
            Flavor.SGKRAILQA7 -> {
                // Only the solid color background is shown, and the check-in buttons keep their
                // layout defaults.
                itemView.findViewById<ImageView>(R.id.homeHeaderSolidColorBackground).apply {
                    visibility = View.VISIBLE
                }
            }
            Flavor.COHOERREC -> {
                val todaysHoursText =
                    itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)
                val subNavRecyclerView = itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView)
                val subNavRecyclerViewOverlay = itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay)
                // Before the opening date the sub-navigation is disabled and covered by an overlay
                when (user.favoriteOrganizationID) {
                    // The fixed date string is parsed with the MM/dd/yyyy pattern and compared
                    // with getCurrentDateTime(). Once that date is reached, the normal hours title
                    // returns, the grid is enabled again and the overlay is hidden. Organization
                    // IDs other than these two take neither branch and leave the three views as
                    // they were.
                    2283 -> {
                        val dateFormatter = SimpleDateFormat("MM/dd/yyyy")
                        val openingDate = dateFormatter.parse("01/24/2022")
                        if (openingDate.after(getCurrentDateTime())) {
                            todaysHoursText.text =
                                itemView.context.getString(R.string.home_openingHV)
                            subNavRecyclerView.isEnabled = false
                            subNavRecyclerViewOverlay.visibility = View.VISIBLE
                        } else {
                            todaysHoursText.text =
                                itemView.context.getString(R.string.home_redesign_todaysHours)
                            subNavRecyclerView.isEnabled = true
                            subNavRecyclerViewOverlay.visibility = View.GONE
                        }
                    }
                    // Same rule as the branch above, with a different fixed date and a different
                    // opening text.
                    2284 -> {
                        val dateFormatter = SimpleDateFormat("MM/dd/yyyy")
                        val openingDate = dateFormatter.parse("01/10/2022")
                        if (openingDate.after(getCurrentDateTime())) {
                            todaysHoursText.text =
                                itemView.context.getString(R.string.home_openingFT)
                            subNavRecyclerView.isEnabled = false
                            subNavRecyclerViewOverlay.visibility = View.VISIBLE
                        } else {
                            todaysHoursText.text =
                                itemView.context.getString(R.string.home_redesign_todaysHours)
                            subNavRecyclerView.isEnabled = true
                            subNavRecyclerViewOverlay.visibility = View.GONE
                        }
                    }
                }
            }
            Flavor.WRC -> {
                // Hides the overlay that can cover the sub-navigation grid.
                itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).apply {
                    visibility = View.GONE
                }
            }
            Flavor.UTOR,
            Flavor.UTORQA,
            Flavor.UTORSECOND,
            Flavor.UTORQASECOND -> {
                // The tint depends on favoriteOrganizationID from the constructor, not on
                // user.favoriteOrganizationID. IDs other than the three listed give null, and then
                // both buttons keep their current tint.
                val color = when (favoriteOrganizationID) {
                    1161 -> Color.parseColor("#8f3c1f")
                    1162 -> Color.parseColor("#001f5f")
                    1163 -> Color.parseColor("#a51e36")
                    else -> null
                }

                if (color != null) {
                    val colorStateList = ColorStateList.valueOf(color)
                    itemView.findViewById<Button>(R.id.homeHeaderCheckIn).backgroundTintList = colorStateList
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList = colorStateList
                }
            }
            Flavor.ESCAPE_FITNESS -> {
                itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).apply {
                    visibility = View.GONE
                }
            }
            else -> {
                // Default styling for flavors without a branch: a color filter and matching text
                // color on homeHeaderCheckIn, while the newer check-in button is left untouched.
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn).apply {
                    background
                        .setColorFilter(
                            BlendModeColorFilterCompat
                                .createBlendModeColorFilterCompat(
                                    ContextCompat
                                        .getColor(
                                            context,
                                            R.color.colorCheckinButton
                                        ),
                                    BlendModeCompat.SRC_ATOP
                                ))

                    setTextColor(ContextCompat.getColor(context, R.color.colorCheckinButtonText))
                }
            }
        }
    }

    // Decides what the vibe sub-navigation button does per flavor. The long list opens the
    // vibe-with-pros link through onLinkClicked, and two flavors relabel the button and open a
    // different link. Every other flavor switches the header to the VIBE tab in place.
    private fun bindVibeButton(itemView: View) {
        when (Flavor.flavor) {
            Flavor.UNITY,
            Flavor.VIBEATSTUDIO,
            Flavor.BASICDEMO,
            Flavor.BASICDEMOQA,
            Flavor.PRISRECREATIONPROQA,
            Flavor.PRISRECREATIONPROQAREC,
            Flavor.PRISRECREATIONPRO,
            Flavor.BROX,
            Flavor.BROXQA2,
            Flavor.BROXQA3,
            Flavor.BROXQA4,
            Flavor.BROXQA5,
            Flavor.BROXQA6,
            Flavor.BROXQA7,
            Flavor.CREATION,
            Flavor.CREATION_QA,
            Flavor.CREATION_QA2,
            Flavor.CREATION_QA4,
            Flavor.FALSCREEKQA2,
            Flavor.COHOERS,
            Flavor.COHOERSQA,
            Flavor.COHOERSQAREC,
            Flavor.COHOERSQA2,
            Flavor.COHOERSQA3REC,
            Flavor.HITEC,
            Flavor.HITECQA3,
            Flavor.HITECQA5,
            Flavor.HITECQA6,
            Flavor.HITECQA7,
            Flavor.VIVAHEALTHQA,
            Flavor.VIVAHEALTHQA2,
            Flavor.VIVAHEALTHQA3,
            Flavor.VIVAHEALTHQA4,
            Flavor.VIVAHEALTHQA5,
            Flavor.VIVAHEALTHQA6,
            Flavor.VIVAHEALTHQA7,
            Flavor.VIVAHEALTHQA8,
            Flavor.VIVAHEALTHQA9,
            Flavor.VIVAWELLNESSQA,
            Flavor.VIVAWELLNESSQA2,
            Flavor.VIVAWELLNESSQA3,
            Flavor.VIVAWELLNESSQA4,
            Flavor.VIVAWELLNESSQA5,
            Flavor.VIVAWELLNESSQA6,
            Flavor.VIVAWELLNESSQA7,
            Flavor.VIVAWELLNESSQA8,
            Flavor.VIVAWELLNESSQA9,
            Flavor.VIVARECQA,
            Flavor.VIVARECQA2,
            Flavor.VIVARECQA3,
            Flavor.VIVARECQA4,
            Flavor.VIVARECQA5,
            Flavor.VIVARECQA6,
            Flavor.VIVARECQA7,
            Flavor.VIVARECQA8,
            Flavor.ABBOTSFORDREC,
            Flavor.ABBOTSFORDQA,
            Flavor.BREEZEWPWQA,
            Flavor.COHOERSVALLEY,
            Flavor.COHOERSVALLEYREC,
            Flavor.SGKRAIL,
            Flavor.VIVARECQA9,
            Flavor.VIVAHEALTH,
            Flavor.VIVAHEALTH2,
            Flavor.VIVAHEALTH3,
            Flavor.VIVAHEALTH4,
            Flavor.VIVAHEALTH5,
            Flavor.VIVAHEALTH6,
            Flavor.VIVAHEALTH7,
            Flavor.VIVAWELLNESS,
            Flavor.VIVAWELLNESS2,
            Flavor.VIVAWELLNESS3,
            Flavor.VIVAWELLNESS4,
            Flavor.VIVAWELLNESS5,
            Flavor.VIVAWELLNESS6,
            Flavor.VIVAWELLNESS7,
            Flavor.VIVAWELLNESS8,
            Flavor.VIVAWELLNESS9,
            Flavor.VBCTC,
            Flavor.WRCQA,
            Flavor.SGKRAILQA7,
            Flavor.WRC,
            Flavor.STRATTONOAKSREC,
            Flavor.STRATTONOAKSRECQA,
            Flavor.BEAUREGARDS,
            Flavor.UOTTAWA,
            Flavor.UTOR,
            Flavor.UTORQA,
            Flavor.UTORSECOND,
            Flavor.UTORQASECOND,
            Flavor.HAMILTONWEB,
            Flavor.BLINC,
            Flavor.ALGONQUINCOLLEGERES,
            Flavor.STUDENTNCOLUOCWELLNESS,
            Flavor.STUDENTNCOLUOCWELLNESSQA,
            Flavor.BIKEREC,
            Flavor.ESCAPE_FITNESS,
            Flavor.STRATHCONA,
            Flavor.PLAYGROUNDAPPREC,
            Flavor.UBCSAC,
            Flavor.GSAC,
            Flavor.CALGARYTC,
            Flavor.CALGARYTCQA,
            Flavor.WEEOC
            -> {
                // The link is built from user.appUserId and user.favoriteOrganizationID, not from
                // the constructor's appUserId and favoriteOrganizationID. The third callback
                // argument is null.
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    onLinkClicked(
                        itemView.context.getString(R.string.home_subnav_vibe),
                        Links.vibeWithPros(
                            appUserId = user.appUserId,
                            organizationId = user.favoriteOrganizationID
                        ),
                        null
                    )
                }
            }
            Flavor.LIVEWELLEXBC -> {
                itemView.findViewById<Button>(R.id.subNavVibe).apply {
                    // The label and the callback title are the same string, upper-cased with the
                    // device default locale.
                    text = itemView.context.getString(R.string.home_link_whatsHot).uppercase(Locale.getDefault())
                    setOnClickListener {
                        onLinkClicked(
                            itemView.context.getString(R.string.home_link_whatsHot).uppercase(Locale.getDefault()),
                            Links.whatsHot(appUserId = appUserId),
                            null
                        )
                    }
                }
            }
            Flavor.MAYFAIR -> {
                itemView.findViewById<Button>(R.id.subNavVibe).apply {
                    // The button shows the upper-cased label, while the callback receives it in
                    // its original case.
                    text = "Club Rules".uppercase(Locale.getDefault())
                    setOnClickListener {
                        onLinkClicked(
                            "Club Rules",
                            Links.bookingRulesMayfair(),
                            null
                        )
                    }
                }
            }
            else -> {
                // No external link here: the tab switch goes through syncTab, which moves the
                // indicator and calls showVibe to load the vibe page into the web view.
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    currentlyShownTab = SubNavTab.VIBE
                    syncTab(itemView)
                }
            }
        }

        // Runs on every bind whichever branch was taken, just as bind also does before calling
        // this method.
        itemView.findViewById<WebView>(R.id.subNavWebView).setup()
    }


    // Lays out the club information card and applies the flavor-specific styling.
    private fun setupClubInformationContainer(view: View) {
        // The location title gets the organization name only when favoriteOrganization is
        // non-null; otherwise it keeps whatever text the view already held.
        favoriteOrganization?.let { organization ->
            view.findViewById<TextView?>(R.id.homeUpdatedHeaderCardLocationTitle)?.apply {
                text = organization.organizationName
            }
        }
        // Base layout shared by all flavors: the card and the location card are made visible, and
        // the locations image is shown for only one flavor. The title moves below the club icon at
        // full width, the icon moves to the start edge, and the more-info text gives way to the
        // image.
        view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard)
            ?.apply { visibility = View.VISIBLE }
        view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard)
            ?.apply { visibility = View.VISIBLE }
        view.findViewById<ImageView>(R.id.homeUpdatedHeaderLocationsImage).apply {
            visibility = if (Flavor.flavor != Flavor.onelifegoogle) View.GONE else View.VISIBLE
        }

        // The layout-params casts need these views to sit in a RelativeLayout, since another
        // parent type makes them throw. removeRule followed by addRule moves the title from the
        // card's top edge to just below the home club icon.
        view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
            val layoutParams: RelativeLayout.LayoutParams =
                layoutParams as RelativeLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(
                RelativeLayout.BELOW,
                R.id.homeUpdatedHeaderHomeClubIcon
            )
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.layoutParams = layoutParams

            setupMargin(
                this,
                getPx(8).toInt(), 0, 0, 0
            )

            setPadding(
                getPx(4).toInt(), getPx(1).toInt(),
                0, 0
            )
        }
        // Setting background to null strips the icon's backdrop so only its text shows at the
        // start edge.
        view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
            var layoutParams: RelativeLayout.LayoutParams =
                layoutParams as RelativeLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            this.layoutParams = layoutParams
            background = null
            setupMargin(
                this,
                getPx(16).toInt(),
                getPx(8).toInt(),
                0,
                0
            )
        }
        view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
            visibility = View.GONE
        }
        // The more-info image moves from the bottom to the top of the card and is shown. Each
        // flavor branch below may hide it again or restyle it.
        view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
            .apply {
                var layoutParams: RelativeLayout.LayoutParams =
                    layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                this.layoutParams = layoutParams
                visibility = View.VISIBLE
                setupMargin(this,
                    0,
                    getPx(8).toInt(),
                    getPx(8).toInt(),
                    0)
                setPadding(0, 0, 0, getPx(4).toInt())
            }
        // Per-flavor overrides of the base layout. Only one branch runs, and the view IDs each
        // branch uses must exist in the layout, since these lookups are not null-safe.
        when (Flavor.flavor) {
            Flavor.onelifegooglegym,
            Flavor.onelifegoogle -> {
                // This pair of flavors hides the location card, shows the find-more button and
                // pushes the greeting down. The check-in button is resized through
                // ConstraintLayout params, so its parent must be a ConstraintLayout.
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).visibility =
                    View.GONE
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        visibility = View.VISIBLE
                    }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.homeHeaderGreeting).apply {
                    setupMargin(this, 0, getPx(54).toInt(), 0, 0)
                }
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = getPx(40).toInt()
                    layoutParams.width = getPx(115).toInt()
                    this.layoutParams = layoutParams
                    setupMargin(this, 0, 0, 0, getPx(2).toInt())
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setupMargin(this, 0, getPx(30).toInt(), 0, getPx(10).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    setPadding(getPx(8).toInt(), 0, 0, 0)
                }
                view.findViewById<RecyclerView>(R.id.homeHeaderClubHours).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), getPx(8).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), 0)
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    setPadding(getPx(16).toInt(), 0, 0, 0)
                }
            }
            // These flavors hide the title, the location card and the home club icon, leaving the
            // hours and the more-info image. Here the check-in button is cast to
            // RelativeLayout.LayoutParams, so its parent must be a RelativeLayout for these
            // flavors.
            Flavor.dreamfittness,
            Flavor.ymcaparadisevalley,
            Flavor.ymcafoothills -> {
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    val layoutParams = layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = getPx(40).toInt()
                    this.layoutParams = layoutParams
                    setupMargin(this, 0, 0, 0, getPx(2).toInt())
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setupMargin(this, 0, getPx(30).toInt(), 0, getPx(30).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    setPadding(getPx(8).toInt(), 0, 0, 0)

                }
                view.findViewById<RecyclerView>(R.id.homeHeaderClubHours).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), getPx(8).toInt())

                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    visibility = View.GONE
                }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        visibility = View.VISIBLE
                    }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
            }
            // The check-in button is resized through the base ViewGroup.LayoutParams, so no
            // particular parent type is assumed.
            Flavor.onelifegooglenhd -> {
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    val layoutParams = layoutParams
                    layoutParams.height = getPx(40).toInt()
                    layoutParams.width = getPx(115).toInt()
                    this.layoutParams = layoutParams
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setupMargin(this, 0, getPx(30).toInt(), 0, getPx(5).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    setPadding(getPx(8).toInt(), 0, 0, 0)
                }
                view.findViewById<RecyclerView>(R.id.homeHeaderClubHours).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), getPx(8).toInt())
                }
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    setupMargin(this, 0, 0, 0, getPx(2).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), 0)
                }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.VISIBLE
                    setupMargin(this, 0, getPx(5).toInt(), 0, getPx(10).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    var layoutParams: RelativeLayout.LayoutParams =
                        layoutParams as RelativeLayout.LayoutParams
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    this.layoutParams = layoutParams
                    background = null
                    setPadding(getPx(16).toInt(), 0, 0, 0)
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        var layoutParams: RelativeLayout.LayoutParams =
                            layoutParams as RelativeLayout.LayoutParams
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        this.layoutParams = layoutParams
                        setupMargin(
                            this,
                            0,
                            getPx(8).toInt(),
                            getPx(8).toInt(),
                            0
                        )
                        visibility = View.VISIBLE
                        // This listener is replaced further down, where the more-info image gets
                        // onMoreInfoImageClick for every flavor. Both paths end in
                        // onClubMoreInfoClicked.
                        setOnClickListener { onMoreInfoIconClick(it) }
                    }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
            }
            // Relabels the hours and home club texts, hides both check-in buttons, turns the
            // find-more button into a court booking button, and moves the logo and greeting. bind
            // later sets homeHeaderCheckInNew visible again for this flavor, because it hides that
            // button for only one other flavor.
            Flavor.ymcanewyorkcity -> {
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    text = context.getString(R.string.home_redesign_openToday)
                }
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderCheckIn).apply {
                    visibility = View.GONE
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.shape_rectangle
                    )
                    // Clearing the tint list keeps the drawable's own color instead of the card's
                    // default tint.
                    backgroundTintList = null
                    setupMargin(this, 0, getPx(30).toInt(), 0, getPx(30).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    setPadding(getPx(8).toInt(), 0, 0, 0)
                }
                view.findViewById<RecyclerView>(R.id.homeHeaderClubHours).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), getPx(8).toInt())

                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setTextColor(context.getColor(R.color.copperunionYellow))
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), 0)
                }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    text = context.getString(R.string.account_homeLocation)
                    var layoutParams: RelativeLayout.LayoutParams =
                        layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    this.layoutParams = layoutParams
                    background = null
                    setPadding(getPx(16).toInt(), 0, 0, 0)
                }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    // The button is relabelled and recolored, but its click listener is replaced
                    // further down by onFindMoreBranchesClick, which calls onCheckInClicked for
                    // this flavor.
                    text = "BOOK A COURT"
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.button_copperunion_yellow
                    )
                    background.setTint(context.getColor(R.color.copperunionYellow))
                    setTextColor(context.getColor(R.color.black))
                    visibility = View.VISIBLE
                    setOnClickListener { onBookCourtClick(it) }
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        var layoutParams: RelativeLayout.LayoutParams =
                            layoutParams as RelativeLayout.LayoutParams
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        this.layoutParams = layoutParams
                        setupMargin(
                            this,
                            0,
                            getPx(8).toInt(),
                            getPx(8).toInt(),
                            0
                        )
                        imageTintList =
                            ColorStateList.valueOf(context.getColor(R.color.copperunionBlue))
                        visibility = View.VISIBLE
                        // Like the other listeners set in these branches, this one is replaced
                        // further down by onMoreInfoImageClick, which reaches the same
                        // onClubMoreInfoClicked callback.
                        setOnClickListener { onCourtIconClick(it) }
                    }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.homeHeaderLogo).apply {
                    var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    // The height is set to 300 raw pixels, not through getPx like the other sizes
                    // in this method.
                    layoutParams.height = 300

                    // The logo is pinned to the parent's top, bottom and end, and its start
                    // constraint is cleared, so it sits at the end edge.
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                    this.layoutParams = layoutParams
                }
                view.findViewById<TextView>(R.id.homeHeaderGreeting).apply {
                    var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    // Pinning the greeting to the parent's top places it next to the logo that
                    // was moved to the end edge.
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    this.layoutParams = layoutParams
                }
                view.findViewById<View>(R.id.subNavRecyclerViewDividerTop).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<View>(R.id.subNavRecyclerViewDividerBottom).apply {
                    visibility = View.VISIBLE
                }
            }
            // This is the only flavor whose find-more button opens the location list instead of
            // checking in; see onFindMoreBranchesClick.
            Flavor.testiframe -> {
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle)
                    .setTextColor(Color.WHITE)
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
            }
            // Restyles the card with a not-rounded shape, purple tints and branch texts, shows the
            // find-more button and hides the location card.
            Flavor.ymcaaustin -> {
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        visibility = View.VISIBLE
                        imageTintList =
                            ColorStateList.valueOf(
                                Color.parseColor(
                                    "#5c2e91"
                                )
                            )
                    }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.VISIBLE
                    backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor("#5c2e91"))
                    setTextColor(context.getColor(R.color.homeHeaderCheckInColorYMCAAustin))
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setupMargin(this, 0, getPx(15).toInt(), 0, 0)
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.shape_rectange_not_rounded
                    )
                }
                // Moves the 100 club container down; whether it is visible is decided later by
                // bindTotalCheckinCount.
                view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer).apply {
                    setupMargin(this, 0, getPx(30).toInt(), 0, 0)
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    text = context.getString(R.string.home_redesign_openToday)
                    setPadding(getPx(8).toInt(), 0, 0, 0)
                }
                view.findViewById<RecyclerView>(R.id.homeHeaderClubHours).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), getPx(8).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setTextColor(context.getColor(R.color.homeHeaderCheckInColorYMCAAustin))
                    setupMargin(this, getPx(16).toInt(), getPx(8).toInt(), 0, 0)
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    background = null
                    text = context.getString(R.string.home_branch)
                    setPadding(getPx(8).toInt(), getPx(8).toInt(), 0, 0)
                }
                if (Flavor.flavor == Flavor.ymcamerrimackvalley) {
                    view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                        backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(
                                "#FFFFFF"
                            )
                        )
                    }
                    view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                        .apply {
                            var layoutParams: RelativeLayout.LayoutParams =
                                layoutParams as RelativeLayout.LayoutParams
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            this.layoutParams = layoutParams
                            setupMargin(
                                this,
                                0,
                                getPx(8).toInt(),
                                getPx(8).toInt(),
                                0
                            )
                        }
                    view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard)
                        .apply {
                            visibility = View.GONE
                        }
                    view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo)
                        .apply { visibility = View.GONE }
                    view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                        visibility = View.GONE
                    }
                }
            }
            // These three flavors tint the card dark twice, first black50 and then black80. They
            // also hide the sub-navigation tabs and indicator, restyle the check-in button and
            // stack the title below the home club icon. The white tint applied after
            // setupClubHours overrides both dark tints for all three.
            Flavor.ymcagreaterboston,
            Flavor.ymcacapecodnantucket,
            Flavor.ymcamerrimackvalley -> {
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                R.color.black50
                            )
                        )
                    setupMargin(this, 0, 0, 0, getPx(10).toInt())
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        var layoutParams: RelativeLayout.LayoutParams =
                            layoutParams as RelativeLayout.LayoutParams
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        this.layoutParams = layoutParams
                        setupMargin(
                            this,
                            0,
                            getPx(8).toInt(),
                            getPx(8).toInt(),
                            0
                        )
                        visibility = View.VISIBLE
                        // Replaced further down; see the listener block that follows this when.
                        setOnClickListener { onLocationIconClick(it) }
                    }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.VISIBLE
                    setupMargin(this, 0, 0, getPx(8).toInt(), getPx(8).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setPadding(
                        getPx(8).toInt(),
                        getPx(8).toInt(),
                        getPx(8).toInt(),
                        getPx(8).toInt()
                    )
                    backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black80))
                }
                view.findViewById<Button>(R.id.subNavClubMenu).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.subNavVibe).apply {
                    visibility = View.GONE
                }
                view.findViewById<View>(R.id.subNavIndicator).apply {
                    visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderLocationsImage).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.button_rounded_dark_grey
                    )
                    backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.newMexicoColor))
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    var layoutParams: RelativeLayout.LayoutParams =
                        layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    layoutParams.removeRule(RelativeLayout.ALIGN_END)
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.homeUpdatedHeaderHomeClubIcon)
                    this.layoutParams = layoutParams
                    setPadding(
                        0,
                        getPx(4).toInt(),
                        0,
                        0
                    )
                    setupMargin(this, 0, 0, 0, getPx(16).toInt())
                    setTextColor(context.getColor(R.color.newMexicoColor))
                }
                view.findViewById<ConstraintLayout>(R.id.homeHeaderTop).apply {
                    setupMargin(this, 0, 0, 0, getPx(16).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    text = context.getString(R.string.home_redesign_openToday)
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    background = null

                    var layoutParams = layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    layoutParams.removeRule(RelativeLayout.ALIGN_END)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    this.layoutParams = layoutParams
                    setPadding(
                        getPx(8).toInt(),
                        0,
                        0,
                        0
                    )
                    setupMargin(this, getPx(16).toInt(), 0, 0, 0)
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    var layoutParams = layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    this.layoutParams = layoutParams
                }
            }
            // Hides the location card and the home club icon, shows the find-more button and sets
            // the greeting's top margin twice. The second setupMargin call runs last, so the
            // 8-unit margin replaces the 54-unit one.
            Flavor.oasis -> {
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setTextColor(context.getColor(R.color.merritGreen))
                    setupMargin(this, getPx(0).toInt(), getPx(16).toInt(), 0, 0)
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        visibility = View.VISIBLE
                    }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeHeaderGreeting).apply {
                    setupMargin(this, 0, getPx(54).toInt(), 0, 0)
                }
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor("#00AEC7"))
                    var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = getPx(40).toInt()
                    layoutParams.width = getPx(125).toInt()
                    this.layoutParams = layoutParams
                    setupMargin(this, 0, 0, 0, getPx(2).toInt())
                }
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setupMargin(this, 0, getPx(16).toInt(), 0, getPx(10).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours).apply {
                    setPadding(getPx(8).toInt(), 0, 0, 0)
                }
                view.findViewById<RecyclerView>(R.id.homeHeaderClubHours).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), getPx(8).toInt())
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setPadding(getPx(8).toInt(), 0, getPx(8).toInt(), 0)
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
                    setPadding(getPx(16).toInt(), 0, 0, 0)
                }
                view.findViewById<TextView>(R.id.homeHeaderGreeting).apply {
                    setupMargin(
                        this,
                        0,
                        getPx(8).toInt(),
                        0,
                        0
                    )
                }
                view.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).apply {
                    visibility = View.GONE
                }
            }
            // Shared layout for many flavors: the location card and the more-info text are hidden.
            // The find-more button is shown, and it checks in through onFindMoreBranchesClick.
            Flavor.onelifegooglegreensboro,
            Flavor.roofclubschoolhouse,
                Flavor.sclwbcw,
            Flavor.ymcalandover,
            Flavor.onelifegoogleboulder,
            Flavor.onelifegooglebradenton,
            Flavor.onelifegooglegainsville,
            Flavor.onelifegoogledallas,
            Flavor.onelifegooglehampton,
            Flavor.onelifegooglelongwood_OCRead,
            Flavor.onelifegooglelorton,
            Flavor.onelifegooglenaples,
            Flavor.onelifegooglepalmbeach,
            Flavor.onelifegoogletampa,
            Flavor.onelifegooglecapecoral,
            Flavor.onelifegooglepanamacity,
            Flavor.onelifegooglefortpierce,
            Flavor.onelifegooglehudson -> {
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    setupMargin(this, 0, 0, 0, getPx(10).toInt())
                }
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        setupMargin(this, 0, getPx(8).toInt(), getPx(8).toInt(), 0)
                    }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
            }
            else -> {

            }
        }

        // These listeners are set after the when for every flavor. A View holds one click
        // listener, so they replace any listener set in a branch above. The image and the text
        // both end in onClubMoreInfoClicked.
        view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage).apply {
            setOnClickListener {
                onMoreInfoImageClick(it) }
        }
        view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
            setOnClickListener {
                onMoreInfoTextClick(it)}
        }
        view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
            setOnClickListener {
                onLocationCardClick(it)
            }
        }
        // For every flavor except the one checked in onFindMoreBranchesClick, this button calls
        // onCheckInClicked, whatever label a branch gave it.
        view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
            setOnClickListener {
                onFindMoreBranchesClick(it)
            }
        }
        // Club hours are bound after the layout overrides. When there are no hours, setupClubHours
        // hides the hours title and list again, whatever a branch set.
        setupClubHours(clubHours, view)
        // Runs after the first when, so for the three flavors shared with the earlier branch, the
        // white tint replaces the dark tints set there.
        when (Flavor.flavor) {
            Flavor.ymcagreaterboston,
            Flavor.ymcacapecodnantucket,
            Flavor.ymcamerrimackvalley,
            Flavor.ymcamountdesert -> {
                view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(Color.WHITE)
                }
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(Color.WHITE)
                }
            }
            //else do nothing
            else -> {}
        }

        when (Flavor.flavor) {
            // The capacity line is shown only when the favorite organization has a checkinCount,
            // and that value is shown as a percentage; for example, 42 shows as 42%.
            Flavor.onelifegooglehome -> {
                view.findViewById<TextView>(R.id.currentCapacity)?.apply {
                    visibility = if (favoriteOrganization?.checkinCount != null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    text = "Current Capacity: ${favoriteOrganization?.checkinCount}%"
                }
            }
            // Hides the button row, which bind already hides at its start.
            Flavor.onelifegooglegym -> {
                view.findViewById<LinearLayout>(R.id.homeHeaderButtonLayout)?.apply {
                    visibility = View.GONE
                }
            }
            else -> { }
        }
    }

    // Wired to the location card, so clicking the card has no effect.
    private fun onLocationCardClick(view: View) {

    }

    /**
     * Only the testiframe flavor opens the nearby-facilities list. Every other flavor treats this
     * button as a check-in.
     */
    private fun onFindMoreBranchesClick(view: View) {
        if (Flavor.flavor == Flavor.testiframe) {
            onFindMoreLocationClicked()
        } else {
            onCheckInClicked()
        }
    }

    // The image and text handlers both go through onMoreInfoIconClick, so changing that one method
    // changes both.
    private fun onMoreInfoImageClick(view: View) {
        onMoreInfoIconClick(view)
    }

    private fun onMoreInfoTextClick(view: View) {
        onMoreInfoIconClick(view)
    }

    private fun onLocationIconClick(view: View) {
    }

    private fun onMoreInfoIconClick(view: View) = onClubMoreInfoClicked()

    // Delegates to the onBookOpenCourtClicked property defined below. That property is initialized
    // when the item is constructed, so it is ready before any click arrives.
    private fun onBookCourtClick(view: View) = onBookOpenCourtClicked.onClick(view)

    private fun onCourtIconClick(view: View) = onClubMoreInfoClicked()


    private val onBookOpenCourtClicked: View.OnClickListener = View.OnClickListener {
        // Opens the link callback with an empty URL and the department argument fixed at 1.
        onLinkClicked("Book an Open Court", "", 1)
    }
    // These seven listener properties each forward a click to onClubMoreInfoClicked or
    // onFindMoreLocationClicked and ignore the clicked view.
    private val onClubMoreInfoFirstClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoClicked()
    }
    private val onClubMoreInfoSecondClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoClicked()
    }
    private val onClubMoreInfoThirdClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoClicked()
    }
    private val onClubMoreInfoFourthClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoClicked()
    }
    private val onClubMoreInfoFifthClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoClicked()
    }
    private val onFindMoreLocationFirstClicked: View.OnClickListener = View.OnClickListener {
        onFindMoreLocationClicked()
    }
    private val onFindMoreLocationSecondClicked: View.OnClickListener = View.OnClickListener {
        onFindMoreLocationClicked()
    }

    // Shows the club hours in a vertical list with a fresh DelegateAdapter on each call, or hides
    // both the hours title and the list when clubHours is null or empty. A few flavors shrink the
    // list to its content width and use blue text; one flavor uses copper blue and the rest use
    // white.
    private fun setupClubHours(clubHours: List<ClubHours>?, view: View) {
        if (clubHours?.isNotEmpty() == true) {
            val clubHoursAdapter = DelegateAdapter()
            // The safe call on run skips the setup when the layout lacks the list, and the
            // visibility lines below use safe calls for the same reason.
            view.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.run {
                adapter = clubHoursAdapter
                layoutManager = LinearLayoutManager(context)
                when (Flavor.flavor) {
                    Flavor.FARMERSCAPITOL, Flavor.LONEPEAK, Flavor.VILLA_OPERATIONS,
                    Flavor.GRAND_CIRCLE_CULTURE, Flavor.NAVARRO_COLLEGE -> {
                        (layoutParams as RelativeLayout.LayoutParams).width =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    else -> {}
                }
            }
            // Each ClubHours entry becomes one ClubHoursDisplayableItem carrying the hours and a
            // color resource ID, not a resolved color.
            clubHoursAdapter.updateItems(clubHours?.map {
                ClubHoursDisplayableItem(hours = it, textColor = when (Flavor.flavor) {
                    Flavor.FARMERSCAPITOL, Flavor.LONEPEAK, Flavor.VILLA_OPERATIONS -> R.color.ymcaAustinBlue
                    Flavor.COPPERUNION -> R.color.copperunionBlue
                    Flavor.GRAND_CIRCLE_CULTURE, Flavor.NAVARRO_COLLEGE -> R.color.ymcaAustinBlue
                    else -> R.color.white
                })
            } ?: emptyList())
            view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.visibility = View.GONE
        }
    }

    // Moves the sub-navigation indicator under the selected tab once that tab is laid out.
    private fun syncTab(itemView: View) {
        // For the INFO tab neither branch runs, so the indicator and
        // content panes keep their current state.
        when (currentlyShownTab) {
            SubNavTab.CLUB_MENU -> {
                itemView.findViewById<Button>(R.id.subNavClubMenu).run {
                    // The indicator moves at once if the button already has a valid layout;
                    // otherwise it waits for the next layout pass. The target is the button's
                    // center minus margin_default: for example, left 200 px and width 120 px with
                    // a 16 px margin give 200 + 60 − 16 = 244 px.
                    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                        itemView.findViewById<View>(R.id.subNavIndicator).translationX =
                            (left + width / 2f) - itemView.context.resources.getDimension(
                                R.dimen.margin_default
                            )
                    } else {
                        // This is a one-shot listener that removes itself on the first layout
                        // change. left comes from the callback arguments and width from the
                        // button, and both are current after that layout pass.
                        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                v?.removeOnLayoutChangeListener(this)
                                itemView.findViewById<View>(R.id.subNavIndicator).translationX =
                                    (left + width / 2f) - itemView.context.resources.getDimension(
                                        R.dimen.margin_default
                                    )
                            }
                        })
                    }
                }
                // The content pane switches right away, even when the indicator move is deferred.
                showClubMenu(itemView = itemView)
            }
            SubNavTab.VIBE -> {
                itemView.findViewById<Button>(R.id.subNavVibe).run {
                    // Same indicator placement as the club menu branch, measured on the vibe
                    // button.
                    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                        itemView.findViewById<View>(R.id.subNavIndicator).translationX =
                            (left + width / 2f) - itemView.context.resources.getDimension(
                                R.dimen.margin_default
                            )
                    } else {
                        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                v?.removeOnLayoutChangeListener(this)
                                itemView.findViewById<View>(R.id.subNavIndicator).translationX =
                                    (left + width / 2f) - itemView.context.resources.getDimension(
                                        R.dimen.margin_default
                                    )
                            }
                        })
                    }
                }
                showVibe(itemView = itemView)
            }
            else -> {}
        }
    }

    // Hides the grid, shows the web view and loads the page from Links.vibe() each time the tab is
    // shown, so rebinding while on this tab reloads the page.
    private fun showVibe(itemView: View) {
        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).visibility = View.GONE
        itemView.findViewById<WebView>(R.id.subNavWebView).visibility = View.VISIBLE
        itemView.findViewById<WebView>(R.id.subNavWebView).loadUrl(Links.vibe())
    }

    var title: String = ""
    var logoUrl = ""
    var imageUrl = ""
    var atClubMenuHtml = ""
    var isGif = false
    var showRewards = false
    var onJournalTouchListener: View.OnTouchListener? = null
    var showLtcPlayers = true

    // Nineteen fixed DepartmentImage values with department IDs 6 and 8 through 25. They are read
    // only by the Adult member branch in showClubMenu.
    private val showClubMenuListFilter = listOf<DepartmentImage>(
        DepartmentImage(
            6,
            1,
            false,
            "Health Check",
            "Get your temperature checked and complete the health screener",
            "https://media.example/Featured_Products/icons/fitnessclasses-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            8,
            1,
            false,
            "Sub Nav Option 2",
            "Description",
            "https://media.example/Featured_Products/icons/swim-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            9,
            1,
            false,
            "Sub Nav Option 3",
            "Description",
            "https://media.example/Featured_Products/icons/racquetball-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            10,
            1,
            false,
            "Child Watch",
            "Description",
            "https://media.example/Featured_Products/icons/child+watch-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            11,
            1,
            false,
            "Sub Nav Option 5",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            12,
            1,
            false,
            "Sub Nav Option 6",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            13,
            1,
            false,
            "Sub Nav Option 7",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            14,
            1,
            false,
            "Sub Nav Option 8",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            15,
            1,
            false,
            "Sub Nav Option 9",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            16,
            1,
            false,
            "Sub Nav Option 10",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            17,
            1,
            false,
            "Sub Nav Option 11",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            18,
            1,
            false,
            "Sub Nav Option 12",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            19,
            1,
            false,
            "Sub Nav Option 13",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            20,
            1,
            false,
            "Sub Nav Option 14",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            21,
            1,
            false,
            "Sub Nav Option 15",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            22,
            1,
            false,
            "Sub Nav Option 16",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            23,
            1,
            false,
            "Sub Nav Option 17",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            24,
            1,
            false,
            "Sub Nav Option 18",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            25,
            1,
            false,
            "Sub Nav Option 19",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        )
    )

    // Shows the grid, hides the web view and fills the grid adapter with subNavItems after a
    // flavor and membership filter. When subNavItems is null nothing is updated, and the adapter
    // keeps its earlier items.
    private fun showClubMenu(itemView: View) {

        itemView.subNavRecyclerView.visibility = View.VISIBLE
        itemView.subNavWebView.visibility = View.GONE

        // The filter is a single if/else chain checked top to bottom, so only the first matching
        // condition applies. A VirtualOnly member of a flavor that appears both in the first
        // branch and in a later branch of its own matches the first branch only.
        subNavItems?.let { navItems ->

            // BEGIN subNavItems (i.e club menu) filter group ===================================================================

            val subNavItemsFiltered = if ((flavor == Flavor.merritgoogle || flavor == Flavor.mayfair || flavor == Flavor.ymcamankatofamily || flavor == Flavor.fitnessformula) && user.memberType == "VirtualOnly") {
                // VirtualOnly members of these four flavors see only department 100.
                navItems.filter { it.departmentID == 100 }
            } else if (flavor == Flavor.ymcaoldcolony && user.memberType == "VirtualOnly") {
                // VirtualOnly members of this flavor keep departments 98 and 100.
                navItems.filter { it.departmentID == 98 || it.departmentID == 100 }

                // Show only the Health Check department for SocialOnly members
            } else if (flavor == Flavor.mayfair && user.memberType == "SocialOnly") {
                navItems.filter { it.departmentID == 6 }

                // Show only the Health Check department for TeenCenter members
            } else if (flavor == Flavor.ymcaacrc && user.memberType == "TeenCenter") {
                navItems.filter { it.departmentID == 6 }
                // Show menu according to memberships
            } else if (flavor == Flavor.headwaters) {
                // Reads the stored user from User.get rather than the constructor's user. If no
                // user is stored, the full list is shown. A memberType containing "ultimate", in
                // any case, also shows all items.
                User.get(itemView.context)?.let { user ->
                    when {
                        // A null memberType makes this comparison null, which is not false, so the
                        // full list is shown.
                        user.memberType?.contains("ultimate", ignoreCase = true) == false -> {
                            // The substring checks run in order and the first match wins, so a
                            // type containing both "basic" and "fitness" gets the basic filter.
                            // Types matching none of them see every item.
                            when {
                                user.memberType.contains("prospect", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 1 }
                                }

                                user.memberType.contains("basic", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("fitness", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 1 || it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("racquet", ignoreCase = true) -> {
                                    navItems.filter {
                                        it.departmentID == 1 || it.departmentID == 3 || it.departmentID == 4 || it.departmentID == 5 || it.departmentID == 6 || it.departmentID == 10
                                    }
                                }

                                user.memberType.contains("unlimiteds&c", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 1 || it.departmentID == 2 || it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("S\\u0026C", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 2 || it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("S\\u0026C\\u0026Racquets", ignoreCase = true) -> {
                                    // Department 7 is the only one left out.
                                    navItems.filter { it.departmentID != 7 }
                                }

                                user.memberType.contains("Youth", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID != 7 }
                                }

                                user.memberType.contains("RacquetNonPrime", ignoreCase = true) -> {
                                    navItems.filter {
                                        it.departmentID == 3 || it.departmentID == 4 || it.departmentID == 5 || it.departmentID == 6 || it.departmentID == 10
                                    }
                                }
                                user.memberType.contains("Tennis", ignoreCase = true) -> {
                                    navItems.filter {
                                        it.departmentID == 4 || it.departmentID == 6 || it.departmentID == 10
                                    }
                                }
                                user.memberType.contains("unlimiteds&c", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID != 7 }
                                }
                                else -> navItems
                            }
                        }
                        else -> navItems
                    }
                } ?: navItems

            } else if (flavor == Flavor.ymcaacrc && user.memberType == "Adult") {
                // This removes items equal to any entry of showClubMenuListFilter. The match
                // relies on DepartmentImage equality, so server items with the same ID but other
                // field values stay.
                navItems.toMutableList().apply {
                    removeAll { it in showClubMenuListFilter }
                }.toList()
            } else if (flavor == Flavor.fitnessformula) {
                // Matches memberType exactly: NewJoin sees everything, ServicesOnly sees
                // departments 99 and 1, Spa sees only 99, and any other type, including null, sees
                // all but 97.
                when (user.memberType) {
                    "NewJoin" -> navItems
                    "ServicesOnly" -> navItems.filter { it.departmentID == 99 || it.departmentID == 1 }
                    "Spa" -> navItems.filter { it.departmentID == 99 }
                    else -> navItems.filter { it.departmentID != 97 }
                }

            } else if (flavor == Flavor.goldsmd && user.memberType?.contains("DoWork", ignoreCase = true) == true) {
                // Matches a memberType containing DoWork in any case. A null type fails the ==
                // true check and falls through to the next branch.
                navItems.filter { it.departmentID == 2 }
            } else if (flavor == Flavor.copperminefitness && user.favoriteOrganizationID == 2404) {
                // For this flavor, the user's favorite organization ID picks one of three filters;
                // other IDs keep the full list.
                navItems.filter { it.departmentID == 1 || it.departmentID == 3 || it.departmentID == 11 }
            } else if (flavor == Flavor.copperminefitness && user.favoriteOrganizationID == 2272) {
                navItems.filter { it.departmentID != 11 }
            } else if (flavor == Flavor.copperminefitness && user.favoriteOrganizationID == 2273) {
                navItems.filter { it.departmentID != 2 && it.departmentID != 5 && it.departmentID != 11 }
            } else navItems

            // END subNavItems (i.e club menu) filter group ===================================================================


            // With an odd number of items, the last one is laid out on its own
            val threeItemFix = subNavItemsFiltered.size % 2 == 1

            // Every item gets the favorite organization ID. Only the last index is marked isLast.
            val displayableItems = subNavItemsFiltered.mapIndexed { index, it ->
                SubNavItemDisplayableItem(it, favoriteOrganizationID, index, expandItem = (
                        flavor in listOf(
                            Flavor.hendersonblvd,
                            Flavor.southlakewa,
                            Flavor.southlakeid,
                            Flavor.southlakeut,
                            Flavor.fitcoop,
                            Flavor.windermere
                        ) || threeItemFix && index == subNavItemsFiltered.size - 1), appUserId, onLinkClicked,
                    isLast = index == subNavItemsFiltered.size - 1
                )
            }

            // Example: five filtered items get indices 0 to 4, and index 4 is both isLast and
            // expanded because the count is odd. With four items, nothing is expanded unless the
            // flavor is in the fixed list.
            adapter.updateItems(displayableItems)
        }
    }


    // Eight fixed Link entries, each pairing an upper-case label with a drawable and the value 2.
    private val mvmobileFeatureItems = listOf(
        Link(
            "GROUP FITNESS",
            R.drawable.fitnessclasses,
            2
        ),
        Link(
            "SWIM", R.drawable.swim,
            2
        ),
        Link(
            "RACQUETBALL", R.drawable.racquetball,
            2
        ),
        Link(
            "CHILD WATCH", R.drawable.child_watch,
            2
        ),
        Link(
            "KIDS CLUB", R.drawable.kids_club,
            2
        ),
        Link(
            "JUNIOR TENNIS", R.drawable.junior_tennis,
            2
        ),
        Link(
            "LESSONS", R.drawable.lessons,
            2
        ),
        Link(
            "LEAGUES", R.drawable.leagues,
            2
        )
    )


    // Scales the background so its drawable fills the screen width while keeping the top edge in
    // place. postScale without a pivot scales about the top-left corner, so with the MATRIX scale
    // type any extra height is cut at the bottom. Example: a 540 px wide drawable on a 1080 px
    // screen gives a scale of 2.0 on both axes. The image must already hold a drawable, because
    // its intrinsic width is read.
    private fun cropTopBackgroundImage(image: ImageView, resources: Resources) {
        image.scaleType = ImageView.ScaleType.MATRIX
        val m = image.imageMatrix
        val width = image.drawable.intrinsicWidth.toFloat()
        val actualWidth = resources.displayMetrics.widthPixels.toFloat()
        val scale = actualWidth / width
        m.postScale(scale, scale)
        image.imageMatrix = m
    }

    private fun setCheckInText(view: View) {
        // search for checkin count (X) in the string, and if exists, put in bold
        val checkInCountInString = view.context.getString(
            R.string.home_profile_checkInCount,
            checkInCount ?: 0
        )
        val s = SpannableString(checkInCountInString)
        // indexOf finds the first place the count's digits appear, which may lie inside other
        // digits of the text. The span covers the digits plus one more character: for a count of
        // 12 found at index 5, the bold range runs from 5 up to, but not including, 8.
        val startIndex = s.indexOf((checkInCount ?: 0).toString(), 0)
        if (startIndex != -1) {
            val endIndex = startIndex + (checkInCount ?: 0).toString().length + 1
            s.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, 0)
        }
        view.findViewById<TextView>(R.id.homeHeaderBurn).text = s
    }

    private fun bindTotalCheckinCount(view: View) {
        // Flavors not listed here show no check-in badge.
        when (Flavor.flavor) {
            // These flavors need both canShowBadge and a non-null total before the 100 club
            // container is shown and animated.
            Flavor.mvchl, Flavor.mvslc, Flavor.mvlaz, Flavor.gramercy, Flavor.starekroloviny -> {
                if (canShowBadge && totalCheckinCount != null) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer).visibility =
                        if (canShowBadge) View.VISIBLE else View.GONE

                    setup100ClubChallenge(view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer))
                }
            }
            // Here canShowBadge alone decides, and a null total is treated as 0 by
            // setupHomeHeader150Club.
            Flavor.ymcainlandnw -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer).visibility =
                        View.VISIBLE

                    setupHomeHeader150Club(view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer))
                }
            }
            Flavor.ffc -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer).visibility =
                        View.VISIBLE

                    setupFFCChallenge(view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer))
                }
            }
            Flavor.mvmvu -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.club100MerritContainer).visibility =
                        View.VISIBLE

                    setup100ClubMerrit(view.findViewById<ConstraintLayout>(R.id.club100MerritContainer))
                }
            }
            else -> {}
        }
    }

    // Multiplying by 100 and dividing by 100 leaves progress equal to the total, so 37 check-ins
    // move the bar to 37.
    private fun setup100ClubMerrit(view: View) {
        val total = totalCheckinCount ?: 0
        val progress = total * 100 / 100

        // The bar is reset to 0 first, so the animator below always starts from 0 and every bind
        // replays the fill.
        view.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress = 0

        val progressAnim =
            ObjectAnimator.ofInt(
                view.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit),
                "progress",
                view.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress ?: 0,
                progress
            )
        // The fill waits 2000 ms, then runs once over 2000 ms.
        progressAnim.duration = 2000
        progressAnim.repeatCount = 0
        progressAnim.startDelay = 2000
        progressAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // The popup fires only for exactly 100 check-ins, so 99 or 101 never trigger it.
                // wasPopupShown limits it to one request per item.
                if (totalCheckinCount == 100 && !wasPopupShown) {
                    wasPopupShown = true
                    onAnimationFinished(HomeHeaderPopupType.Club100)
                }

            }
        })
        progressAnim.start()
        // Uses the 150 club title string with the count, where null becomes 0, and the current
        // calendar year. The description gets the progress value as text.
        view.findViewById<TextView>(R.id.homeHeader100ClubTitleMerrit)?.apply {
            text = context.getString(
                R.string.home_150club_title,
                totalCheckinCount ?: 0,
                Calendar.getInstance()[Calendar.YEAR].toString()
            )
        }

        view.findViewById<TextView>(R.id.homeHeader100ClubDescriptionMerrit)?.apply {
            text = context.getString(
                R.string.home_100club_description,
                progress.toString(),
            )
        }
    }

    // Shows completed check-ins for the challenge. At FFC_TOTAL_CHECK_IN_FOR_BADGE or more, the
    // title and description switch to fixed congratulation text and the progress line is hidden. A
    // null total counts as 0, so 14 keeps the progress line and 15 switches the card.
    private fun setupFFCChallenge(view: View) {
        val context = view.context

        view.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).text =
            context.getString(
                R.string.home_FFCChallenge_completed,
                totalCheckinCount ?: 0
            )
        if ((totalCheckinCount ?: 0) >= FFC_TOTAL_CHECK_IN_FOR_BADGE) {
            view.findViewById<TextView>(R.id.homeHeaderHolidayHustleTitle).text = "Congratulations!"
            view.findViewById<TextView>(R.id.homeHeaderHolidayHustleDescription).text = "You've completed the Winter CLASSic.\nWe'll be in touch regarding your prize!"
            view.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).visibility =
                View.GONE
        }

        // Tapping the details image sends a fixed challenge title and a fixed web address through
        // onLinkClicked, with a null third argument.
        view.findViewById<ImageView>(R.id.homeHeaderHolidayHustleTapForDetails).setOnClickListener {
            onLinkClicked(
                "Winter CLASSic: Jan 15 - Feb 13",
                "https://fitness-club.example/club-wide/join-us-for-the-inaugural-winter-classic/",
                null
            )
        }
    }

    // Progress is the share of 150 in whole percent, rounded down by integer division: 75
    // check-ins give 50, 149 give 99, and 200 give 133. The ProgressBar clamps 133 to its maximum
    // when the animator sets it.
    private fun setupHomeHeader150Club(view: View) {
        val total = totalCheckinCount ?: 0
        val progress = total * 100 / 150

        view.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0

        val progressAnim = ObjectAnimator.ofInt(
            view.findViewById<ProgressBar>(R.id.homeHeader150ClubPb),
            "progress",
            view.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress ?: 0,
            progress
        )
        progressAnim.duration = 2000
        progressAnim.repeatCount = 0
        progressAnim.startDelay = 2000
        progressAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // The Club150 popup is requested only at exactly 150, and only once per item.
                if (totalCheckinCount == 150 && !wasPopupShown) {
                    wasPopupShown = true
                    onAnimationFinished(HomeHeaderPopupType.Club150)
                }

            }
        })
        progressAnim.start()
        view.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.apply {
            text = context.getString(
                R.string.home_150club_title,
                totalCheckinCount.toString(),
                Calendar.getInstance()[Calendar.YEAR].toString()
            )
        }

        view.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.apply {
            text = context.getString(
                R.string.home_150club_description,
                progress.toString(),
            )
        }
    }

    // Shared 100 club setup: under one flavor the target is 150 and the image is swapped and
    // resized to 75 by 75; otherwise the target is 100. Progress is total × 100 ÷ target, so 50 of
    // 100 gives 50 and 60 of 150 gives 40.
    private fun setup100ClubChallenge(view: View) {
        val finalChallengeNumber: Int
        val description: Int
        if (Flavor.flavor == Flavor.ymcainlandnw) {
            finalChallengeNumber = 150
            description = R.string.home_150club_description
            val homeHeader100ClubImage = view.findViewById<ImageView>(R.id.homeHeader100ClubImage)
            homeHeader100ClubImage.setImageDrawable(ContextCompat.getDrawable(homeHeader100ClubImage.context, R.drawable.ic_150_club_progress))
            val layoutParams = homeHeader100ClubImage.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = getPx(75).toInt()
            layoutParams.width = getPx(75).toInt()
            homeHeader100ClubImage.layoutParams = layoutParams
            homeHeader100ClubImage.setPadding(getPx(2).toInt(), getPx(2).toInt(), 0, 0)
        } else {
            finalChallengeNumber = 100
            description = R.string.home_100club_description
        }

        val total = totalCheckinCount ?: 0
        val progress = total * 100 / finalChallengeNumber

        view.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress = 0

        val progressAnim = ObjectAnimator.ofInt(
            view.findViewById<ProgressBar>(R.id.homeHeader100ClubPb),
            "progress",
            view.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress ?: 0,
            progress
        )
        progressAnim.duration = 2000
        progressAnim.repeatCount = 0
        progressAnim.startDelay = 2000
        progressAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // The popup needs the exact target count, no earlier popup, and
                // canShowChallengePopup set to false. With that flag set to true, this method
                // never requests the popup.
                if (totalCheckinCount == finalChallengeNumber && !wasPopupShown &&
                    !canShowChallengePopup
                ) {
                    wasPopupShown = true
                    onAnimationFinished(HomeHeaderPopupType.Club100)
                }

            }
        })
        progressAnim.start()
        view.findViewById<TextView>(R.id.homeHeader100ClubTitle)?.apply {
            text = context.getString(
                R.string.home_150club_title,
                totalCheckinCount.toString(),
                Calendar.getInstance()[Calendar.YEAR].toString()
            )
        }

        view.findViewById<TextView>(R.id.homeHeader100ClubDescription)?.apply {
            text = context.getString(description, progress.toString(),)
        }
    }

    // Fills the monthly challenge card from the device clock. The month name and year come from
    // SimpleDateFormat with the default locale, and the last day comes from the month's actual
    // maximum, for example 29 for February in a leap year. Missing points show as 0, and the card
    // is made visible on every call.
    private fun setupJanuaryChallenge(view: View) {
        val calendar = Calendar.getInstance()
        val monthName = SimpleDateFormat("MMMM").format(calendar.time)
        val monthYear = SimpleDateFormat("yyyy").format(calendar.time)
        val lastDay = calendar.getActualMaximum(Calendar.DATE)

        view.findViewById<TextView>(R.id.januaryTitle).text =
            view.context.getString(R.string.oldColony_monthly_challenge, monthName)
        view.findViewById<TextView>(R.id.januaryEndDate).text =
            view.context.getString(
                R.string.oldColony_monthly_challenge_details,
                monthName,
                lastDay,
                monthYear
            )
        view.findViewById<ConstraintLayout>(R.id.oldColonyJanuaryChallengeContainer).visibility =
            View.VISIBLE
        view.findViewById<TextView>(R.id.januaryMainNumber).text = januaryPoints?.toString() ?: "0"
    }

    companion object {
        /**
         * Check-in count at which the challenge card switches to its completed state.
         */
        const val FFC_TOTAL_CHECK_IN_FOR_BADGE = 15
    }

    // Builds the promotions carousel: a horizontal list with snapping, a page indicator, and a
    // loop that scrolls to the next promotion every 4 seconds on promotionsHandler.
    private fun setupPromotions(v: View) {
        // Drops any scroll loop posted by an earlier bind before a new runnable is created, so
        // only one loop is pending after this call.
        promotionsHandler.removeCallbacksAndMessages(null)

        val recyclerPromotions = v.findViewById<RecyclerView?>(R.id.recyclerPromotions)
        // Read once here. The runnable and the scroll listener both use this captured value and do
        // nothing when it is null.
        val promotionsLayoutManager = recyclerPromotions?.layoutManager as? LinearLayoutManager
        val scrollDelay = 4000L

        // Moves the carousel to the next promotion and schedules itself again
        val scrollingRunnable = object : Runnable {
            override fun run() {
                // promotions is read at run time, so a later change to the list takes effect on
                // the next tick. With 3 items, visible position 2 wraps to 0; if no item is fully
                // visible, the position is -1 and the next one is 0.
                val itemCount = promotions.size
                if (promotionsLayoutManager == null || itemCount == 0) return
                val currentPosition = promotionsLayoutManager.findFirstCompletelyVisibleItemPosition()
                // Wrap around to the first item after the last one
                val nextPosition = if (currentPosition + 1 < itemCount) currentPosition + 1 else 0
                v.findViewById<RecyclerView?>(R.id.recyclerPromotions)?.smoothScrollToPosition(nextPosition)
                // The runnable reposts itself, so the loop continues until
                // removeCallbacksAndMessages or removeCallbacks clears it.
                promotionsHandler.postDelayed(this, scrollDelay)
            }
        }

        recyclerPromotions?.apply {
            if (layoutManager == null) {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            // A new adapter is made on each bind and filled with the current promotions.
            adapter = DelegateAdapter().apply {
                updateItems(promotions)
            }

            // PagerSnapHelper.attachToRecyclerView throws IllegalStateException when the list
            // already has an OnFlingListener. A rebound recycled view keeps that listener from its
            // earlier bind.
            if (onFlingListener == null) {
                PagerSnapHelper().attachToRecyclerView(findViewById(R.id.recyclerPromotions))
            }

            // Once any scroll settles, manual or automatic, the pending tick is replaced by one
            // posted 4 seconds later, so the user gets the full delay before the next auto-scroll.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Restart the auto-scroll countdown once a manual scroll settles
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && promotionsLayoutManager != null) {
                        promotionsHandler.removeCallbacks(scrollingRunnable)
                        promotionsHandler.postDelayed(scrollingRunnable, scrollDelay)
                    }
                }
            })
        }

        // Start auto-scrolling
        promotionsHandler.postDelayed(scrollingRunnable, scrollDelay)

        // The indicator is attached with its own PagerSnapHelper instance, separate from the one
        // attached to the list above.
        v.findViewById<CircleIndicator2>(R.id.recyclerPromotionsIndicator)
            .attachToRecyclerView(
                v.findViewById(R.id.recyclerPromotions),
                PagerSnapHelper()
            )

        // The indicator and the list are always shown; only the header text depends on whether
        // there are promotions.
        v.findViewById<CircleIndicator2?>(R.id.recyclerPromotionsIndicator)?.visibility = View.VISIBLE
        v.findViewById<RecyclerView?>(R.id.recyclerPromotions)?.visibility = View.VISIBLE
        v.findViewById<TextView>(R.id.promotionsHeader).visibility = if (promotions.isEmpty()) View.GONE else View.VISIBLE
    }

    // Shows the app banner carousel when this.appBanners is non-empty, and builds one closable
    // item for each banner that has both a subject and a text. The check reads the property while
    // the loop reads the parameter; bind passes the property, so both refer to the same list
    // there.
    private fun setupAppBanners(appBanners: List<AppBanner>, v: View) {
        if (this.appBanners.isNotEmpty()) {
            v.findViewById<RecyclerView>(R.id.appBannersRecycler).apply {
                visibility = View.VISIBLE
                // A fresh layout manager is set on every bind here, unlike the sub-navigation
                // grid, which keeps its first one.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = bannerAdapter

                if (onFlingListener == null) {
                    PagerSnapHelper().attachToRecyclerView(findViewById(R.id.appBannersRecycler))
                }
            }

            // Each qualifying banner is appended to appBannersDispItems, the list that the adapter
            // and the close callbacks share. Banners missing either field are skipped.
            appBanners.map { banner ->
                if (!banner.bannerSubject.isNullOrEmpty() && !banner.bannerText.isNullOrEmpty()) {
                    appBannersDispItems.add(
                        AppBannerDisplayableItem(
                            title = banner.bannerSubject,
                            subtitle = banner.bannerText,
                            onClose = {
                                if (appBannersDispItems.size != 1) {
                                    // With two or more items left, closing removes the first item
                                    // whose title equals this banner's subject and tells the
                                    // adapter which index went. For example, closing the middle
                                    // one of three removes index 1 and leaves two, so the
                                    // indicator stays visible. Closing the last remaining item
                                    // instead hides the list and the indicator and leaves the item
                                    // in the list.
                                    val removedItem = appBannersDispItems.find { it.title == banner.bannerSubject }
                                    val removedIndex = appBannersDispItems.indexOf(removedItem)
                                    appBannersDispItems.remove(removedItem)
                                    bannerAdapter.notifyItemRemoved(removedIndex)
                                    // Reattaching the indicator makes it read the new item count.
                                    v.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                                        .attachToRecyclerView(
                                            v.findViewById(R.id.appBannersRecycler),
                                            PagerSnapHelper()
                                        )
                                } else v.findViewById<RecyclerView>(R.id.appBannersRecycler).apply {
                                    visibility = View.GONE
                                    v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility = View.GONE
                                }

                                onAppBannerClose(banner)

                                v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                                    if (appBannersDispItems.size < 2) View.GONE else View.VISIBLE
                            }
                        )
                    )
                }
            }

            // updateItems receives the same list object that the close callbacks edit later.
            bannerAdapter.updateItems(appBannersDispItems)

            v.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                .attachToRecyclerView(
                    v.findViewById(R.id.appBannersRecycler),
                    PagerSnapHelper()
                )

            // The indicator shows only when there are two or more banner items.
            v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                if (appBannersDispItems.size < 2) View.GONE else View.VISIBLE
        }
    }

}

/**
 * Tabs held in currentlyShownTab, which starts as CLUB_MENU unless the constructor says otherwise.
 * selectClubMenuTab and the vibe button's default branch are the only code here that changes it.
 */
enum class SubNavTab { INFO, VIBE, CLUB_MENU }
