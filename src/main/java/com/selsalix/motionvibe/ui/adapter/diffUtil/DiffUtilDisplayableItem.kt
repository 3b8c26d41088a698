package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.View
import com.selsalix.motionvibe.ui.adapter.ViewType

/**
 * A row of a [DelegateAdapter]: it names its layout through its view type, binds itself to the
 * inflated view and tells DiffUtil how it compares with the row it replaces.
 */
interface DiffUtilDisplayableItem {
    fun getViewType(): ViewType

    fun bind(view: View)

    /**
     * Binds only what the payloads of notifyItemChanged name.
     */
    fun bindPartially(view: View, payload: List<Any?>) {}

    fun isSameItem(other: DiffUtilDisplayableItem): Boolean

    fun isSameContent(other: DiffUtilDisplayableItem): Boolean

    fun getChangePayload(item: DiffUtilDisplayableItem): Any? = null
}
