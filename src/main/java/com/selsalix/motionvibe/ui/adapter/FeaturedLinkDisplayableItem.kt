/*
 * Binds one featured-link button whose look depends on the build's Flavor and sends taps to the
 * owner's onLinkClicked callback. bind runs one branch per flavor: some set a row background,
 * white text, caps or padding, and mossa shows a fixed string resource instead of the title. Every
 * branch passes the title, the current link and null to the callback. Both diff checks return
 * false, so DiffUtil never pairs an old and new featured-link row.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getPx

/**
 * link is mutable, and the listeners read it at tap time, so a link assigned after bind is what
 * the callback receives.
 */
class FeaturedLinkDisplayableItem(
    val title: String,
    var link: String,
    private val onLinkClicked: (String, String, Int?) -> Unit
) : DiffUtilDisplayableItem {
    override fun getViewType() = ViewType.FEATURED_LINK

    override fun bind(view: View) {
        when (Flavor.flavor) {
            Flavor.ymcaoldcolony -> {
                // Only branches that style the row set a background; the others keep the layout's
                // own.
                view.setBackgroundColor(view.resources.getColor(R.color.colorDividers))
                view.findViewById<Button>(R.id.featuredLinkButton).run {
                    // Caps are turned off only when the title equals this localized string
                    // exactly. Any other title gets the button's default caps back, also on a
                    // recycled button.
                    isAllCaps = title != resources.getString(R.string.home_link_referFriendEarnFreeMonths)
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    text = title
                    setOnClickListener {
                        onLinkClicked(title, link, null)
                    }
                }
            }
            Flavor.ymcainlandnw -> {
                view.setBackgroundColor(view.resources.getColor(R.color.ymcaAustinBlue))
                val button = view.findViewById<Button>(R.id.featuredLinkButton)
                // Same caps rule as the branch above, but the title is compared with a fixed
                // literal instead of a string resource.
                button.isAllCaps = title != "http://northwest-club.example/"
                button.text = title
                button.setTextColor(ContextCompat.getColor(button.context, R.color.white))
                button.setOnClickListener {
                    onLinkClicked(title, link, null)
                }
            }
            Flavor.ymcaaustin, Flavor.ymcafoothills,
            Flavor.ymcaboston, Flavor.ymcamerrimackvalley -> {
                view.setBackgroundColor(view.resources.getColor(R.color.ymcaAustinBlue))
                view.findViewById<Button>(R.id.featuredLinkButton).run {
                    text = title
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    setOnClickListener {
                        onLinkClicked(title, link, null)
                    }
                }
            }
            Flavor.fitnessformula -> {
                view.setBackgroundColor(view.resources.getColor(R.color.black))
                view.findViewById<Button>(R.id.featuredLinkButton).run {
                    text = title
                    // Left padding 32 and top and bottom 8, each passed through getPx; right
                    // padding becomes 0.
                    setPadding(32.getPx().toInt(), 8.getPx().toInt(), 0, 8.getPx().toInt())
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    setOnClickListener {
                        onLinkClicked(title, link, null)
                    }
                }
            }
            Flavor.mossa -> {
                view.findViewById<Button>(R.id.featuredLinkButton).run {
                    // The visible text ignores title, yet a tap still reports title to the
                    // callback.
                    text = resources.getString(R.string.home_link_vibeWithMossa_title)
                    setOnClickListener {
                        onLinkClicked(title, link, null)
                    }
                }
            }
            else -> {
                view.findViewById<Button>(R.id.featuredLinkButton).run {
                    text = title
                    // These three flavors turn caps off; any other flavor reaching here keeps the
                    // button's own caps setting.
                    when (Flavor.flavor) {
                        Flavor.onelifegoogle,
                        Flavor.shgoogle, Flavor.johnreed -> {
                            isAllCaps = false
                        }
                        else -> {}
                    }
                    setOnClickListener {
                        onLinkClicked(title, link, null)
                    }
                }
            }
        }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        // Returning false for every item makes each list update treat the featured link as a new
        // row.
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
