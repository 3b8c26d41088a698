package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class HomeHeaderDisplayableItem(
    private val onLinkClicked: (title: String, url: String, iconRes: Int?) -> Unit,
    private val adapter: DelegateAdapter,
) : DiffUtilDisplayableItem {
    private var currentlyShownTab: SubNavTab? = null
    private var clubHours: List<ClubHours>? = null

    private val onBookOpenCourtClicked: View.OnClickListener = View.OnClickListener {
        // Opens the link callback with an empty URL and the icon argument fixed at 1.
        onLinkClicked.invoke("Book an Open Court", "", 1)
    }
    private val onClubMoreInfoFirstClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoCLicked.invoke()
    }
    private val onClubMoreInfoSecondClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoCLicked.invoke()
    }
    private val onClubMoreInfoThirdClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoCLicked.invoke()
    }
    private val onClubMoreInfoFourthClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoCLicked.invoke()
    }
    private val onClubMoreInfoFifthClicked: View.OnClickListener = View.OnClickListener {
        onClubMoreInfoCLicked.invoke()
    }
    private val onFindMoreLocationFirstClicked: View.OnClickListener = View.OnClickListener {
        onFindMoreLocationClicked.invoke()
    }
    private val onFindMoreLocationSecondClicked: View.OnClickListener = View.OnClickListener {
        onFindMoreLocationClicked.invoke()
    }

    private fun setupClubHours(clubHours: List<ClubHours>?, view: View) {
        // A null list and an empty list are treated alike: both hide the hours title and list.
        if (clubHours?.isNotEmpty() == true) {
            // A new adapter is created and attached on every call, so earlier hours rows are
            // replaced rather than diffed.
            val clubHoursAdapter = DelegateAdapter()
            view.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.run {
                adapter = clubHoursAdapter
                layoutManager = LinearLayoutManager(context)
                // For these flavors the list is narrowed to its content width; the cast assumes
                // the list sits inside a RelativeLayout and throws otherwise.
                when (Flavor.flavor) {
                    Flavor.FARMERSCAPITOL, Flavor.LONEPEAK, Flavor.VILLA_OPERATIONS,
                    Flavor.GRAND_CIRCLE_CULTURE, Flavor.NAVARRO_COLLEGE -> {
                        (layoutParams as RelativeLayout.LayoutParams).width =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
            clubHoursAdapter.updateItems(clubHours?.map {
                // Row colour depends on the build flavor; flavors not listed fall back to white.
                ClubHoursDisplayableItem(clubHours = it, colorRes = when (Flavor.flavor) {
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
        // When no tab has been chosen yet (null), neither branch runs, so the indicator and
        // content panes keep their current state.
        when (currentlyShownTab) {
            SubNavTab.CLUB_MENU -> {
                itemView.findViewById<Button>(R.id.subNavClubMenu).run {
                    // A view that is laid out but has a pending layout request may still report
                    // stale left and width, so in that case positioning waits for the next layout
                    // pass.
                    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                        // The indicator is centred under the button: the button's horizontal
                        // midpoint minus the default margin, e.g. left 200 and width 120 with a 16
                        // margin gives 200 + 60 - 16 = 244.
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
                                // The listener is registered per call and would otherwise fire on
                                // every later layout, so it detaches itself on the first callback
                                // before positioning the indicator.
                                v?.removeOnLayoutChangeListener(this)
                                itemView.findViewById<View>(R.id.subNavIndicator).translationX =
                                    (left + width / 2f) - itemView.context.resources.getDimension(
                                        R.dimen.margin_default
                                    )
                            }
                        })
                    }
                }
                // The content pane is switched immediately, even when the indicator move has been
                // deferred until layout.
                showClubMenu(itemView = itemView)
            }
            SubNavTab.VIBE -> {
                itemView.findViewById<Button>(R.id.subNavVibe).run {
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
        }
    }

    private fun showVibe(itemView: View) {
        // The web pane replaces the list pane; only one of the two is visible at a time.
        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).visibility = View.GONE
        itemView.findViewById<WebView>(R.id.subNavWebView).visibility = View.VISIBLE
        // Loads the page again each time this tab is shown.
        itemView.findViewById<WebView>(R.id.subNavWebView).loadUrl(Links.vibe())
    }
}
