/*
 * Drives a RecyclerView from DiffUtilDisplayableItem objects. The view type is the item's ViewType
 * ordinal, which onCreateViewHolder maps back to a layout, and binding is handed to the item
 * itself. updateItems diffs the old and new lists with the items' own comparisons and payloads,
 * then sends RecyclerView only the resulting insert, remove, move and change notifications.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.ui.adapter.ViewType

/**
 * One adapter for every list: each item inflates the layout of its [ViewType] and binds itself.
 * The list given to [updateItems] is kept as it is, so a caller that changes it afterwards
 * notifies the adapter itself.
 */
class DelegateAdapter : RecyclerView.Adapter<DelegateAdapter.ViewHolder>() {

    /**
     * The private setter means only updateItems replaces the list, so diffs always start from what
     * RecyclerView was last told.
     */
    var items: List<DiffUtilDisplayableItem> = emptyList()
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun updateItems(newItems: List<DiffUtilDisplayableItem>) {
        /**
         * The old list is captured before items is replaced, because the callback reads both lists
         * during calculateDiff.
         */
        val oldItems = items
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = newItems.size
            // The new item's method is called with the old item as its argument, so the new item's
            // class decides whether the two match.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                newItems[newPosition].isSameItem(oldItems[oldPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                newItems[newPosition].isSameContent(oldItems[oldPosition])
            // A non-null payload here arrives in the payloads of the three-argument
            // onBindViewHolder for that row.
            override fun getChangePayload(oldPosition: Int, newPosition: Int) =
                newItems[newPosition].getChangePayload(oldItems[oldPosition])
        })
        /**
         * items must hold the new list before dispatch, because the notifications make
         * RecyclerView call getItemCount and bind against it.
         */
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    /**
     * The ordinal serves as the int view type, and onCreateViewHolder reverses it. For example,
     * APP_BANNER gives 5, and ViewType.values()[5] inflates item_app_banner.
     */
    override fun getItemViewType(position: Int) = items[position].getViewType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(ViewType.values()[viewType].layoutId, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].bind(holder.itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Empty payloads mean a full bind. Otherwise bindPartially receives every payload
        // collected for the row, such as a HomeHeaderPayload.
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else items[position].bindPartially(holder.itemView, payloads)
    }
}
