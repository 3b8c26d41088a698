/*
 * A home header banner row. bind fills the title and subtitle and routes the close button to
 * onClose. DelegateAdapter diffs rows by title for identity and by subtitle for content, so two
 * banners with the same title count as one row.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A banner of the home header with its close button.
 */
class AppBannerDisplayableItem(
    val title: String,
    val subtitle: String,
    private val onClose: () -> Unit
) : DiffUtilDisplayableItem {
    override fun getViewType() = ViewType.APP_BANNER

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.appBannerTitle).text = title
        view.findViewById<TextView>(R.id.appBannerSubtitle).text = subtitle
        view.findViewById<View>(R.id.appBannerClose).setOnClickListener { onClose() }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem) =
        other is AppBannerDisplayableItem && other.title == title

    /**
     * Only the subtitle is compared, because the titles already match. onClose is not compared, so
     * a new callback alone does not trigger a rebind.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem) =
        other is AppBannerDisplayableItem && other.subtitle == subtitle
}
