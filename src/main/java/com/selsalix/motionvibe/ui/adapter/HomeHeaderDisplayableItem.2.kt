package com.selsalix.motionvibe.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getCurrentDateTime
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.setup
import com.selsalix.motionvibe.utils.setupMargin
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Header row of the home list. It configures the sub-navigation grid, the check-in button and the
 * Vibe button according to the build flavor that is active. favoriteOrganizationID and subNavItems
 * are mutable, and the span lookups read subNavItems at layout time, so they pick up the current
 * list.
 */
class HomeHeaderDisplayableItem(
    private val user: User,
    var favoriteOrganizationID: Int,
    var subNavItems: List<DepartmentImage>?,
    private val appUserId: Int,
    private var currentlyShownTab: SubNavTab?,
    private val onLinkClicked: (title: String, url: String, departmentID: Int?) -> Unit,
    private val adapter: DelegateAdapter,
) : DiffUtilDisplayableItem {

    private fun bindRecyclerView(itemView: View) {
        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).apply {
            // The layout manager is assigned only once per RecyclerView. A recycled header view
            // keeps its existing manager and span lookup, so the flavor branches below run only on
            // first bind.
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
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            // The first item spans both columns as a full-width banner, and the
                            // rest pair up two per row. With five items this gives one full row
                            // and two rows of two.
                            override fun getSpanSize(position: Int) = if (position == 0) 2 else 1
                        }
                        layoutManager
                    }
                    Flavor.ABBOTSFORDQA,
                    Flavor.ABBOTSFORDREC
                    -> {
                        val layoutManager = GridLayoutManager(
                            itemView.context,
                            1
                        )
                        // These flavors crop the header background image to its top part and hide
                        // the logo. This runs only when the layout manager is first created.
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
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            // The first four positions each take one span, so they form two rows
                            // of two; every later position fills a whole row.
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
                            override fun getSpanSize(position: Int) = when {
                                // Positions zero through eight take one span unless that item's
                                // departmentID is 11, and every later position takes both spans. A
                                // null subNavItems list gives a null departmentID, which differs
                                // from 11, so those positions stay at one span. An index past the
                                // end of a non-null list throws inside the lookup.
                                position <= 8 && subNavItems?.get(position)?.departmentID != 11 -> 1
                                else -> 2
                            }
                        }
                        layoutManager
                    }
                    else -> {
                        GridLayoutManager(
                            itemView.context,
                            2
                        )
                    }
                }
            }
            // The adapter is reassigned on every bind, even when the layout manager was already in
            // place, so the list always shows this item's adapter.
            this.adapter = this@HomeHeaderDisplayableItem.adapter
        }
    }

    /**
     * Styles the check-in button and the header overlays for each flavor. Each branch touches only
     * its own views, so anything a branch doesn't set keeps its value from the layout or from an
     * earlier bind.
     */
    private fun bindCheckinButton(itemView: View) {
        when (Flavor.flavor) {
            Flavor.PRISRECREATIONPROQA,
            Flavor.PRISRECREATIONPROQAREC,
            Flavor.PRISRECREATIONPRO -> {
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn).apply {
                    // Applies the color filter to the button's existing background drawable in
                    // place; SRC_ATOP recolors only the pixels the drawable already draws.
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
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).apply {
                    // The background is wrapped before tinting so that the tint also takes effect
                    // on older API levels.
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
                    // The cast assumes the button sits directly inside a ConstraintLayout; with
                    // any other parent it throws ClassCastException. The height is 40dp converted
                    // to pixels.
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = 40.getPx().toInt()
                    }
                    // Only the bottom margin is set, at 2dp converted to pixels.
                    setupMargin(0, 0, 0, 2.getPx().toInt())
                    backgroundTintList = ColorStateList.valueOf(Color.parseColor("#5c2e91"))
                }
            }
            Flavor.SGKRAILQA7 -> {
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
                    2283 -> {
                        // SimpleDateFormat is built without a Locale, so it uses the device
                        // default; the purely numeric pattern is parsed the same way in any
                        // locale.
                        val dateFormatter = SimpleDateFormat("MM/dd/yyyy")
                        val openingDate = dateFormatter.parse("01/24/2022")
                        // The header only reads "open" once the current time passes midnight of
                        // the opening date, parsed in the device's default time zone. Before that,
                        // the recycler is disabled and the overlay is shown on top of it.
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
                itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay).apply {
                    visibility = View.GONE
                }
            }
            Flavor.UTOR,
            Flavor.UTORQA,
            Flavor.UTORSECOND,
            Flavor.UTORQASECOND -> {
                // The tint comes from the favoriteOrganizationID property of this item, not from
                // user.favoriteOrganizationID. Any ID other than 1161, 1162 or 1163 leaves both
                // check-in buttons untinted.
                val color = when (favoriteOrganizationID) {
                    1161 -> Color.parseColor("#8f3c1f")
                    1162 -> Color.parseColor("#001f5f")
                    1163 -> Color.parseColor("#a51e36")
                    else -> null
                }

                if (color != null) {
                    val colorStateList = ColorStateList.valueOf(color)
                    // The same tint is applied to both check-in buttons, whichever of the two the
                    // layout shows.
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

    /**
     * Chooses what the Vibe button does: open the Vibe link, open a flavor-specific link, or
     * switch to the in-place VIBE tab.
     */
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
                // The Vibe button opens an external link built from the user's own appUserId and
                // favoriteOrganizationID. The department argument is null because the link isn't
                // tied to a department.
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
                    // The button label is shown in uppercase for the device locale, while the
                    // title passed to the callback keeps its original case.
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
                // Flavors without a link switch the header to the VIBE tab in place. The tab is
                // stored on this item, so it lasts across rebinds of this instance.
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    currentlyShownTab = SubNavTab.VIBE
                    syncTab(itemView)
                }
            }
        }

        // Runs for every flavor after the button is configured, so the WebView is set up even when
        // the Vibe button opens an external link.
        itemView.findViewById<WebView>(R.id.subNavWebView).setup()
    }

}

/**
 * The two sub-navigation tabs this header can switch between.
 */
enum class SubNavTab { INFO, VIBE }
