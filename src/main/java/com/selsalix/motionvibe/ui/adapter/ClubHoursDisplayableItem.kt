/*
 * Renders one ClubHours entry as a home-screen row for an adapter that diffs
 * DiffUtilDisplayableItem rows. bind hands off to fullBindView, which fills the hours, optional
 * secondary hours and label, then tints all three with the color resource given at construction.
 * Any two club-hours rows count as the same row, and a rebind follows only when their hours are
 * unequal.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * textColor holds a color resource id, not an ARGB value, and is resolved against the view's
 * context on each bind.
 */
class ClubHoursDisplayableItem(
    val hours: ClubHours,
    val textColor: Int = android.R.color.black
) : DiffUtilDisplayableItem {
    override fun getViewType() = ViewType.CLUB_HOURS

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        // Matching on type alone lets DiffUtil pair old and new club-hours rows, leaving
        // isSameContent to decide whether to rebind.
        return other is ClubHoursDisplayableItem
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return other is ClubHoursDisplayableItem && other.hours == hours
    }

    override fun bind(view: View) {
        fullBindView(view)
    }

    private fun fullBindView(view: View) {
        // A value beginning with ":00", such as ":00 - :00", shows Closed; null hours leave the
        // text empty.
        view.findViewById<TextView>(R.id.homeClubHours).text =
            if (hours.hours?.startsWith(":00") == true) {
                "Closed"
            } else {
                hours.hours
            }
        // Visibility is set on every bind, so a recycled row is hidden again when this item has no
        // secondary hours.
        view.findViewById<TextView>(R.id.homeClubHoursSecondary).visibility =
            if (hours.hoursSecondary?.isNotBlank() == true) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.homeClubHoursSecondary).text = hours.hoursSecondary
        when (Flavor.flavor) {
            Flavor.onelifegoogle, Flavor.crossroadfitness,
            Flavor.ymcaoldcolony, Flavor.ymcaaustin, Flavor.copperunion, Flavor.p2pfitness,
            Flavor.newmexicosportswellness, Flavor.merritgoogle, Flavor.ymcainlandnw ->
                view.findViewById<View>(R.id.homeClubHoursLabel).visibility = View.GONE
            else ->
                view.findViewById<TextView>(R.id.homeClubHoursLabel).text = hours.hoursName
        }
        // This local shadows the field, turning the resource id into a color value.
        val textColor = ContextCompat.getColor(view.context, textColor)
        view.findViewById<TextView>(R.id.homeClubHours).setTextColor(textColor)
        view.findViewById<TextView>(R.id.homeClubHoursSecondary)
            .setTextColor(textColor)
        view.findViewById<TextView>(R.id.homeClubHoursLabel)
            .setTextColor(textColor)
    }
}
