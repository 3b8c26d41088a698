package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A row of the account screen's link list. native rows open a screen of the app instead of link.
 */
class AccountLinkDisplayableItem(
    val title: String,
    val link: String,
    val native: Boolean,
    private val onClick: (String, String, Boolean) -> Unit
) : DiffUtilDisplayableItem {
    override fun getViewType() = ViewType.ACCOUNT_LINK

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.accountLinkTitle).text = title
        view.setOnClickListener { onClick(title, link, native) }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem) =
        other is AccountLinkDisplayableItem && other.title == title

    override fun isSameContent(other: DiffUtilDisplayableItem) =
        other is AccountLinkDisplayableItem && other.link == link && other.native == native
}
