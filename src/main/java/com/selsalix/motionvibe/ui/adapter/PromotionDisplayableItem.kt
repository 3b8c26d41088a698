/*
 * A page of the promotions carousel. bind sets the title, loads the image when there is a URL, and
 * on a tap passes title and link to onClick. In diffs, the link identifies the promotion.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.loadUrl

/**
 * A page of the promotions carousel; a tap opens its link.
 */
class PromotionDisplayableItem(
    val title: String,
    val imageUrl: String?,
    val link: String,
    private val onClick: (String, String) -> Unit
) : DiffUtilDisplayableItem {
    override fun getViewType() = ViewType.PROMOTION

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.promotionTitle).text = title
        // With no URL, no image load is started.
        imageUrl?.let { view.findViewById<ImageView>(R.id.promotionImage).loadUrl(it) }
        view.setOnClickListener { onClick(title, link) }
    }

    /**
     * A promotion whose title or image changes under the same link is rebound in place. A new link
     * counts as removing one item and inserting another.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem) =
        other is PromotionDisplayableItem && other.link == link

    override fun isSameContent(other: DiffUtilDisplayableItem) =
        other is PromotionDisplayableItem && other.title == title && other.imageUrl == imageUrl
}
