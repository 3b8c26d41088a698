package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.setupMargin

/**
 * Home header list item. It holds the card data and the callbacks from the screen, and builds the
 * club information card with styling that depends on `Flavor.flavor`. The class shows no binding
 * of its own; the screen's actions reach it only through the constructor lambdas.
 */
class HomeHeaderDisplayableItem(
    private val data: HomeRedesignViewModel.CardContainer,
    private val selectedNavDrawerItem: Int,
    private val oneLifeAuthCodeFetcher: OneLifeAuthCodeFetcher,
    private val onCheckinClicked: (setupOtp: Boolean) -> Unit,
    private val onAddNewCard: () -> Unit,
    private val onOptInOutStatusChanged: (orgId: String, optInOutValue: Boolean) -> Unit,
    private val onEMailChangeClicked: () -> Unit,
    private val onListNearFacilitiesClick: (view: View) -> Unit,
    private val getTeamsForGolf: suspend () -> Triple<IdcsResponse, Team, Team>?,
    private val onComponentReady: () -> Unit
): DiffUtilDisplayableItem {
    override val dataType: DiffUtilDisplayableItem.DataType
        get() = DiffUtilDisplayableItem.DataType.HOME_HEADER

    // Lays out the club information card and applies the flavor-specific styling.
    private fun setupClubInformationContainer(view: View) {
        // The title text is set only when a favourite organization exists. Otherwise the text
        // already in the view stays as it is.
        getFavoriteOrganization()?.let { organization ->
            view.findViewById<TextView?>(R.id.homeUpdatedHeaderCardLocationTitle)?.apply {
                text = organization.organizationName
            }
        }
        view.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard)
            ?.apply { visibility = View.VISIBLE }
        view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard)
            ?.apply { visibility = View.VISIBLE }
        view.findViewById<ImageView>(R.id.homeUpdatedHeaderLocationsImage).apply {
            visibility = if (Flavor.flavor != Flavor.onelifegoogle) View.GONE else View.VISIBLE
        }

        // The cast assumes the title's parent is a `RelativeLayout`. Any other parent throws
        // `ClassCastException` here. The same holds for every `RelativeLayout.LayoutParams` or
        // `ConstraintLayout.LayoutParams` cast below.
        view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
            val layoutParams: RelativeLayout.LayoutParams =
                layoutParams as RelativeLayout.LayoutParams
            // `ALIGN_PARENT_TOP` is removed first, so the title is pinned only by `BELOW` the home
            // club icon. If both rules were kept, the icon and the title would compete for the top
            // edge.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(
                RelativeLayout.BELOW,
                R.id.homeUpdatedHeaderHomeClubIcon
            )
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The changed params are assigned back to the view so the new rules and width take
            // effect on the next layout pass.
            this.layoutParams = layoutParams

            // Margins and padding go through `getPx`, so these numbers are dp turned into pixels
            // for the screen density. For example, `getPx(8)` gives 16 px at density 2.0.
            setupMargin(
                this,
                getPx(8).toInt(), 0, 0, 0
            )

            setPadding(
                getPx(4).toInt(), getPx(1).toInt(),
                0, 0
            )
        }
        view.findViewById<TextView>(R.id.homeUpdatedHeaderHomeClubIcon).apply {
            var layoutParams: RelativeLayout.LayoutParams =
                layoutParams as RelativeLayout.LayoutParams
            // The icon moves from the end edge to the top-start corner. The title is placed
            // `BELOW` it in the previous step, so this position decides where the title sits.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            this.layoutParams = layoutParams
            // With the background cleared, the icon text shows without its badge shape.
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
        // The more-info image is anchored to the top edge instead of the bottom. The bottom
        // padding keeps space under the image.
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
        // The steps above set a shared base layout. Each branch below then overrides margins,
        // padding, rules and visibility for its flavor, so the base values stay only where a
        // branch leaves them alone. Flavors that fall into `else` keep the base layout unchanged.
        when (Flavor.flavor) {
            Flavor.onelifegooglegym,
            Flavor.onelifegoogle -> {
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
                    // In these flavors the check-in button sits in a `ConstraintLayout`. The
                    // dreamfittness group below casts the same button to
                    // `RelativeLayout.LayoutParams` instead, so each branch depends on the parent
                    // that its layout uses.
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
            Flavor.onelifegooglenhd -> {
                view.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    // These params are not cast. Only `height` and `width` from
                    // `ViewGroup.LayoutParams` change here, so this works with any parent type.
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
                // The check-in margin is applied in a second lookup, after the size is set and its
                // params are assigned back.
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
                    // `ALIGN_PARENT_START` is added before `ALIGN_PARENT_END` is removed. The icon
                    // ends up aligned only to the start edge.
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
                        // This listener is replaced by the common listener set after the branch.
                        // Both end in `onMoreInfoIconClick`.
                        setOnClickListener { onMoreInfoIconClick(it) }
                    }
                view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
            }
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
                    // Clearing the tint lets the `shape_rectangle` drawable show its own colours
                    // instead of an inherited tint.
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
                    text = "BOOK A COURT"
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.button_copperunion_yellow
                    )
                    // The tint is applied to the drawable that was just assigned. That is why it
                    // comes after `background` is set.
                    getBackground().setTint(context.getColor(R.color.copperunionYellow))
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
                        setOnClickListener { onCourtIconClick(it) }
                    }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationMoreInfo).apply {
                    visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.homeHeaderLogo).apply {
                    var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    // Unlike the other sizes, 300 is used as raw pixels without `getPx`. The
                    // logo's real height therefore changes with screen density.
                    layoutParams.height = 300

                    // In `ConstraintLayout.LayoutParams`, 0 is `PARENT_ID` and -1 is `UNSET`. The
                    // logo is pinned to the parent's top, bottom and end, and its start constraint
                    // is cleared, so it sits at the end edge.
                    layoutParams.endToEnd = 0
                    layoutParams.bottomToBottom = 0
                    layoutParams.topToTop = 0
                    layoutParams.startToStart = -1
                    this.layoutParams = layoutParams
                }
                view.findViewById<TextView>(R.id.homeHeaderGreeting).apply {
                    var layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    // Pinning the greeting to the parent's top (0 = `PARENT_ID`) places it next to
                    // the logo that was moved to the end edge.
                    layoutParams.topToTop = 0
                    this.layoutParams = layoutParams
                }
                // These dividers appear only for this flavor in the code shown.
                view.findViewById<View>(R.id.subNavRecyclerViewDividerTop).apply {
                    visibility = View.VISIBLE
                }
                view.findViewById<View>(R.id.subNavRecyclerViewDividerBottom).apply {
                    visibility = View.VISIBLE
                }
            }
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
            Flavor.ymcaaustin -> {
                view.findViewById<ImageView>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
                    .apply {
                        visibility = View.VISIBLE
                        // The same colour value is used for the image tint and the find-more
                        // button background in this branch, so the two match.
                        setImageTintList(
                            ColorStateList.valueOf(
                                Color.parseColor(
                                    "#5c2e91"
                                )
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
                // This flavor adds top space above the `homeHeader100ClubContainer` section.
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
                    // The icon text is replaced with a string resource, so the label can come from
                    // resources instead of the layout.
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
            Flavor.ymcagreaterboston,
            Flavor.ymcacapecodnantucket,
            Flavor.ymcamerrimackvalley -> {
                // This tint is overwritten twice: by black80 later in this branch and by white in
                // the block that follows the `when`.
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
                        // This listener does not survive. The common listener set after the `when`
                        // replaces it.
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
                // Equal padding of 8 dp on all sides gives the card's contents a uniform inset.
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
                // This group hides the club-menu and vibe sub-navigation buttons and their
                // indicator.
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
                    // `ALIGN_PARENT_TOP` and `ALIGN_END` are both removed, so the title is placed
                    // only by `BELOW` the home club icon.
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

                    // Both end rules are removed before `ALIGN_PARENT_START` is added, so the icon
                    // is held only at the start edge.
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
                    // The more-info text is moved to the top edge, but the text is hidden earlier
                    // in this branch. Its position matters only if it is made visible again.
                    var layoutParams = layoutParams as RelativeLayout.LayoutParams
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    this.layoutParams = layoutParams
                }
            }
            Flavor.oasis -> {
                view.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard).apply {
                    visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).apply {
                    setTextColor(context.getColor(R.color.merritGreen))
                    // `getPx(0)` gives 0, so this title gets a top margin only.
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
                // This greeting margin is overwritten later in the same branch by the 8 dp top
                // margin. The later value is the one that lasts.
                view.findViewById<TextView>(R.id.homeHeaderGreeting).apply {
                    setupMargin(this, 0, getPx(54).toInt(), 0, 0)
                }
                // The colour passed to `parseColor` uses the `#RRGGBB` form. `Color.parseColor`
                // throws `IllegalArgumentException` on a malformed string.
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
                // Hiding the sub-navigation overlay leaves the sub-navigation list without its
                // overlay image for this flavor.
                view.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).apply {
                    visibility = View.GONE
                }
            }
            // These flavors share one compact style: a card with only a bottom margin, the
            // location card hidden, and the find-more button shown.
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

        // These listeners are attached after the per-flavor block. `setOnClickListener` keeps only
        // one listener per view, so each one replaces any listener a branch set. For
        // ymcanewyorkcity this replaces `onCourtIconClick`; for ymcagreaterboston and related
        // flavors it replaces `onLocationIconClick`. Only `onMoreInfoImageClick` remains on this
        // image.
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
        // This replaces the `onBookCourtClick` listener set in the ymcanewyorkcity branch. A tap
        // on that button then goes through `onFindMoreBranchesClick`.
        view.findViewById<Button>(R.id.homeHeaderFindMoreBranchesButton).apply {
            setOnClickListener {
                onFindMoreBranchesClick(it)
            }
        }
        // Club hours are filled after all layout changes, so the hours list is bound into its
        // final padded container.
        setupClubHours(getClubHours(), view)
        // This block runs after the per-flavor block and after `setupClubHours`, so its white tint
        // wins. For ymcagreaterboston, ymcacapecodnantucket and ymcamerrimackvalley, the card ends
        // up white, not the black50 or black80 tint set earlier. Moving it above the first `when`
        // would bring those darker tints back.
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
        }

        // These final adjustments run last and apply to only two flavors.
        when (Flavor.flavor) {
            Flavor.onelifegooglehome -> {
                // Here the view may be missing from the layout. The safe call skips these steps
                // when it is absent.
                view.findViewById<TextView>(R.id.currentCapacity)?.apply {
                    // The capacity line is shown only when the favourite organization has a
                    // `checkinCount`. Otherwise it is hidden.
                    visibility = if (getFavoriteOrganization()?.checkinCount != null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // With a `checkinCount` of 42, the text reads "Current Capacity: 42%". The
                    // text is set even when the count is null, but the view is hidden in that
                    // case.
                    text = "Current Capacity: ${getFavoriteOrganization()?.checkinCount}%"
                }
            }
            Flavor.onelifegooglegym -> {
                // For onelifegooglegym, the whole button row is hidden. The check-in sizing done
                // earlier for this flavor then has no visible effect.
                view.findViewById<LinearLayout>(R.id.homeHeaderButtonLayout)?.apply {
                    visibility = View.GONE
                }
            }
            else -> { }
        }
    }

    private fun onLocationCardClick(view: View) {

    }

    /**
     * Only the testiframe flavor opens the nearby-facilities list. Every other flavor treats this
     * button as a check-in and passes `true` for `setupOtp`.
     */
    private fun onFindMoreBranchesClick(view: View) {
        if (Flavor.flavor == Flavor.testiframe) {
            onListNearFacilitiesClick.invoke(view)
        } else {
            onCheckinClicked.invoke(true)
        }
    }

    /**
     * The image and the text both lead to the same handler, so a tap on either does the same
     * thing.
     */
    private fun onMoreInfoImageClick(view: View) {
        onMoreInfoIconClick(view)
    }

    private fun onMoreInfoTextClick(view: View) {
        onMoreInfoIconClick(view)
    }

    private fun onLocationIconClick(view: View) {
    }

}
