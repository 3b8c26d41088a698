package com.selsalix.motionvibe.ui.adapter

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import me.relex.circleindicator.CircleIndicator2

class HomeHeaderDisplayableItem(
    private val appSections: List<AppSection>?,
    val appBanners: List<AppBanner>,
    val promotions: List<PromotionDisplayableItem>,
    private val currentLevel: CurrentLevel?,
    private val isCurrentLevelLoading: Boolean,
    private val fetchLevels: () -> Unit,
    private val onMainAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val onTertiaryAction: () -> Unit,
    val onAppBannerClose: (AppBanner) -> Unit,
    private val onCategoriesMoreToggle: (() -> Unit)?,
    private val categoriesExpanded: Boolean,
    private val featuredItems: List<HomeCategoriesGridItem>,
    private val userName: String?
) : DiffUtilDisplayableItem {

    private val promotionsHandler = Handler(Looper.getMainLooper())
    private val adapter = DelegateAdapter()
    private val bannerAdapter = DelegateAdapter()
    var appBannersDispItems: MutableList<AppBannerDisplayableItem> = mutableListOf()

    private fun setupPromotions(v: View) {
        // Callbacks from an earlier bind share this handler; clearing them first keeps two
        // auto-scroll loops from running at once.
        promotionsHandler.removeCallbacksAndMessages(null)

        val recyclerPromotions = v.findViewById<RecyclerView?>(R.id.recyclerPromotions)
        val promotionsLayoutManager = recyclerPromotions?.layoutManager as? LinearLayoutManager
        val scrollDelay = 4000L

        // Moves the carousel to the next promotion and schedules itself again
        val scrollingRunnable = object : Runnable {
            override fun run() {
                val itemCount = promotions.size
                if (promotionsLayoutManager == null || itemCount == 0) return
                // Returns -1 when no item is fully visible, which yields next position 0, for
                // example mid-swipe.
                val currentPosition = promotionsLayoutManager.findFirstCompletelyVisibleItemPosition()
                // Wrap around to the first item after the last one
                val nextPosition = if (currentPosition + 1 < itemCount) currentPosition + 1 else 0
                // The view is looked up again on each tick instead of reusing recyclerPromotions,
                // so the runnable works from the view it was created with.
                v.findViewById<RecyclerView?>(R.id.recyclerPromotions)?.smoothScrollToPosition(nextPosition)
                // Rescheduling here keeps the carousel advancing every 4000 ms until
                // removeCallbacksAndMessages clears the handler on the next setup.
                promotionsHandler.postDelayed(this, scrollDelay)
            }
        }

        recyclerPromotions?.apply {
            if (layoutManager == null) {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            adapter = DelegateAdapter().apply {
                updateItems(promotions)
            }

            // A PagerSnapHelper sets itself as the fling listener, so a non-null listener means
            // this view is already snapping; attaching a second one would throw.
            if (onFlingListener == null) {
                PagerSnapHelper().attachToRecyclerView(findViewById(R.id.recyclerPromotions))
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Restart the auto-scroll countdown once a manual scroll settles
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && promotionsLayoutManager != null) {
                        // The pending tick is dropped before reposting, so a manual scroll
                        // restarts the full delay and never leaves two ticks queued.
                        promotionsHandler.removeCallbacks(scrollingRunnable)
                        promotionsHandler.postDelayed(scrollingRunnable, scrollDelay)
                    }
                }
            })
        }

        // Start auto-scrolling
        promotionsHandler.postDelayed(scrollingRunnable, scrollDelay)

        v.findViewById<CircleIndicator2>(R.id.recyclerPromotionsIndicator)
            .attachToRecyclerView(
                v.findViewById(R.id.recyclerPromotions),
                PagerSnapHelper()
            )

        v.findViewById<CircleIndicator2?>(R.id.recyclerPromotionsIndicator)?.visibility = View.VISIBLE
        v.findViewById<RecyclerView?>(R.id.recyclerPromotions)?.visibility = View.VISIBLE
        // The header tracks whether there are promotions, while the carousel and its indicator are
        // always shown.
        v.findViewById<TextView>(R.id.promotionsHeader).visibility = if (promotions.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun setupAppBanners(appBanners: List<AppBanner>, v: View) {
        // Checks the property rather than the parameter; with no banners the recycler's visibility
        // is left unchanged.
        if (this.appBanners.isNotEmpty()) {
            v.findViewById<RecyclerView>(R.id.appBannersRecycler).apply {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = bannerAdapter

                if (onFlingListener == null) {
                    PagerSnapHelper().attachToRecyclerView(findViewById(R.id.appBannersRecycler))
                }
            }

            // Only banners with both a non-empty subject and text become items, so the list shown
            // can be shorter than appBanners.
            appBanners.map { banner ->
                if (!banner.bannerSubject.isNullOrEmpty() && !banner.bannerText.isNullOrEmpty()) {
                    appBannersDispItems.add(
                        AppBannerDisplayableItem(
                            title = banner.bannerSubject,
                            subtitle = banner.bannerText,
                            onClose = {
                                if (appBannersDispItems.size != 1) {
                                    // Banners are matched by title, so two banners sharing a
                                    // subject resolve to the first match.
                                    val removedItem = appBannersDispItems.find { it.title == banner.bannerSubject }
                                    val removedIndex = appBannersDispItems.indexOf(removedItem)
                                    appBannersDispItems.remove(removedItem)
                                    // Only the removed row is notified, which keeps the adapter in
                                    // step with the shared mutable list without a full reload.
                                    bannerAdapter.notifyItemRemoved(removedIndex)
                                    // The indicator is reattached so its dot count matches the
                                    // shortened list.
                                    v.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                                        .attachToRecyclerView(
                                            v.findViewById(R.id.appBannersRecycler),
                                            PagerSnapHelper()
                                        )
                                } else v.findViewById<RecyclerView>(R.id.appBannersRecycler).apply {
                                    visibility = View.GONE
                                    v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility = View.GONE
                                }

                                onAppBannerClose.invoke(banner)

                                v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                                    if (appBannersDispItems.size < 2) View.GONE else View.VISIBLE
                            }
                        )
                    )
                }
            }

            // The adapter is handed the same mutable list that onClose edits later.
            bannerAdapter.updateItems(appBannersDispItems)

            v.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                .attachToRecyclerView(
                    v.findViewById(R.id.appBannersRecycler),
                    PagerSnapHelper()
                )

            v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).visibility =
                if (appBannersDispItems.size < 2) View.GONE else View.VISIBLE
        }
    }

}
