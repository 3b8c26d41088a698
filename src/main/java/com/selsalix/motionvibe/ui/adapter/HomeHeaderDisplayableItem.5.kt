package com.selsalix.motionvibe.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Flavor.Companion.flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import kotlinx.android.synthetic.main.item_home_header.view.*

class HomeHeaderDisplayableItem(
    private val user: User,
    private val appUserId: Int,
    private val onLinkClicked: (String, String, Int) -> Unit,
    private val adapter: DelegateAdapter
) : DiffUtilDisplayableItem {

    var title: String = ""
    var logoUrl = ""
    var imageUrl = ""
    var atClubMenuHtml = ""
    var isGif = false
    private var favoriteOrganizationID: Int = 0
    var subNavItems: List<DepartmentImage>? = null
        private set
    var showRewards = false
    var onJournalTouchListener: View.OnTouchListener? = null
    var showLtcPlayers = true

    fun getFavoriteOrganizationID(): Int {
        return favoriteOrganizationID
    }

    // Suppresses the lint check for SSL error handling in WebView clients.
    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun bindView(itemView: View) {

        // Only some flavor branches set the profile photo visible; none hides it, so for the other
        // flavors it stays as laid out.
        if (Flavor.get() == Flavor.grchc) {
            itemView.home_header_logo.visibility = View.VISIBLE
            // An empty logoUrl falls back to the bundled logo.
            if (logoUrl != "") {
                getImageLoader(itemView.context)
                    .loadImage(logoUrl, itemView.home_header_logo)
            } else {
                itemView.home_header_logo.setImageResource(R.drawable.mvlogo)
            }
        } else if (Flavor.get() == Flavor.firstchoice) {
            itemView.home_header_logo.visibility = View.GONE
        } else if (Flavor.get() == Flavor.castlepines) {
            itemView.home_header_logo.visibility = View.VISIBLE
            itemView.profileHeader.background =
                itemView.resources.getDrawable(R.drawable.logo_gradient_castlepines, null)
        } else if (Flavor.get() == Flavor.hendersonport) {
            itemView.home_header_logo.visibility = View.VISIBLE
        } else if (Flavor.get() == Flavor.parkersburg) {
            itemView.home_header_logo.visibility = View.VISIBLE
            itemView.home_user_profile_photo.visibility = View.VISIBLE
        } else {
            itemView.home_header_logo.visibility = View.GONE
            itemView.home_user_profile_photo.visibility = View.VISIBLE
        }

        if (Flavor.isHoustonMethodist()) {
            itemView.headerOverlay.background =
                ContextCompat.getDrawable(itemView.context, R.drawable.home_header_overlay_gradient)
        } else {
            itemView.headerOverlay.background =
                ContextCompat.getDrawable(itemView.context, R.drawable.home_header_overlay)
        }

        // The rewards section is never hidden here, so a recycled view keeps whatever visibility
        // it had from an earlier bind.
        if (showRewards && User.isLoggedIn(itemView.context)) {
            itemView.rewardsSectionInclude.visibility = View.VISIBLE
            itemView.rewardsSectionInclude.setOnClickListener {
                // Only this one app user ID opens DirectRewardsActivity. The extras are flags
                // derived from the current flavor.
                if (appUserId == 28497) {
                    val directrewardsIntent = Intent(itemView.context, DirectRewardsActivity::class.java)
                        .putExtra("is_school_district", flavor == Flavor.boisecityschools)
                        .putExtra("mv_caraway", (flavor == Flavor.carawayholdings || flavor == Flavor.logcabin))
                    itemView.context.startActivity(directrewardsIntent)
                } else {
                    itemView.context.startActivity(Intent(itemView.context, RewardActivity::class.java))
                }
            }
        }

        // When an MpASID exists, the rewards section is shown even if showRewards is false. Its
        // click listener is replaced, so the section then opens the movement circle summary
        // instead of rewards.
        if (User.getMpASID().isNotEmpty()) {
            itemView.rewardsSectionInclude.visibility = View.VISIBLE
            itemView.movementCircleLayout.visibility = View.VISIBLE
            itemView.rewardsSectionInclude.setOnClickListener {
                itemView.context.startActivity(Intent(itemView.context, MovementCircleSummaryActivity::class.java))
            }
        }

        itemView.movementCircleLayout.setOnClickListener {
            itemView.context.startActivity(Intent(itemView.context, MovementCircleSummaryActivity::class.java))
        }

        // Player name and ID are shown only for LTC members. When showLtcPlayers is false only the
        // name is hidden; the ID heading keeps its previous visibility.
        if (showLtcPlayers) {
            if (User.isLtcMember(itemView.context)) {
                itemView.homeItemPlayerName.visibility = View.VISIBLE
                itemView.homeItemPlayerIdHeading.visibility = View.VISIBLE
                itemView.homeItemPlayerIdHeading.text = "Player ID: ${User.getLtcPlayerId(itemView.context)}"
            }
        } else {
            itemView.homeItemPlayerName.visibility = View.GONE
        }

        // If the image is animated, we are using the full screen minus top bar height
        if (isGif) {
            itemView.homeItemImage.scaleX = 0.4f
            itemView.homeItemImage.scaleY = 0.4f

            itemView.homeItemWebView.loadUrl(imageUrl)
        } else {
            // Static images zero the web view's margins and load into the image view. The cast
            // requires the web view's parent to be a FrameLayout.
            val param = itemView.homeItemWebView.layoutParams as FrameLayout.LayoutParams
            param.setMargins(0, 0, 0, 0)
            itemView.homeItemWebView.layoutParams = param

            imageUrl.let { url ->
                getImageLoader(itemView.context)
                    .loadImage(url, itemView.homeItemImage)
            }
        }

        // The native club menu is shown only when no HTML menu is set.
        if (atClubMenuHtml.isEmpty()) {
            showClubMenu(itemView)
        }
    }

    // Fixed club menu entries. They are only used to remove matching items for ymcaacrc Adult
    // members.
    private val ShowClubMenuListFilter = listOf<DepartmentImage>(
        DepartmentImage(
            6,
            1,
            false,
            "Health Check",
            "Get your temperature checked and complete the health screener",
            "https://media.example/Featured_Products/icons/fitnessclasses-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            8,
            1,
            false,
            "Sub Nav Option 2",
            "Description",
            "https://media.example/Featured_Products/icons/swim-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            9,
            1,
            false,
            "Sub Nav Option 3",
            "Description",
            "https://media.example/Featured_Products/icons/racquetball-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            10,
            1,
            false,
            "Child Watch",
            "Description",
            "https://media.example/Featured_Products/icons/child+watch-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            11,
            1,
            false,
            "Sub Nav Option 5",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            12,
            1,
            false,
            "Sub Nav Option 6",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            13,
            1,
            false,
            "Sub Nav Option 7",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            14,
            1,
            false,
            "Sub Nav Option 8",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            15,
            1,
            false,
            "Sub Nav Option 9",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            16,
            1,
            false,
            "Sub Nav Option 10",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            17,
            1,
            false,
            "Sub Nav Option 11",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            18,
            1,
            false,
            "Sub Nav Option 12",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            19,
            1,
            false,
            "Sub Nav Option 13",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            20,
            1,
            false,
            "Sub Nav Option 14",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            21,
            1,
            false,
            "Sub Nav Option 15",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            22,
            1,
            false,
            "Sub Nav Option 16",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            23,
            1,
            false,
            "Sub Nav Option 17",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            24,
            1,
            false,
            "Sub Nav Option 18",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        ), DepartmentImage(
            25,
            1,
            false,
            "Sub Nav Option 19",
            "Description",
            "https://media.example/Featured_Products/icons/kids+club-01.jpg",
            "",
            "",
            ""
        )
    )

    // Shows the native sub nav list and hides the web view before filtering. The list becomes
    // visible even if subNavItems is null and no items are pushed.
    private fun showClubMenu(itemView: View) {

        itemView.subNavRecyclerView.visibility = View.VISIBLE
        itemView.subNavWebView.visibility = View.GONE

        subNavItems?.let { navItems ->

            // BEGIN subNavItems (i.e club menu) filter group ===================================================================

            val subNavItemsFiltered = if ((flavor == Flavor.merritgoogle || flavor == Flavor.mayfair || flavor == Flavor.ymcamankatofamily || flavor == Flavor.fitnessformula) && user.memberType == "VirtualOnly") {
                navItems.filter { it.departmentID == 100 }
            } else if (flavor == Flavor.ymcaoldcolony && user.memberType == "VirtualOnly") {
                navItems.filter { it.departmentID == 98 || it.departmentID == 100 }

                // Show only the Health Check department for SocialOnly members
            } else if (flavor == Flavor.mayfair && user.memberType == "SocialOnly") {
                navItems.filter { it.departmentID == 6 }

                // Show only the Health Check department for TeenCenter members
            } else if (flavor == Flavor.ymcaacrc && user.memberType == "TeenCenter") {
                navItems.filter { it.departmentID == 6 }
                // Show menu according to memberships
            } else if (flavor == Flavor.headwaters) {
                // This reads the stored user from the context rather than the constructor's user.
                // If none is stored, the full list is kept.
                User.get(itemView.context)?.let { user ->
                    when {
                        // Only a non-null member type without "ultimate" is filtered. Ultimate
                        // members and a null member type both get every item.
                        user.memberType?.contains("ultimate", ignoreCase = true) == false -> {
                            when {
                                user.memberType.contains("prospect", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 1 }
                                }

                                user.memberType.contains("basic", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("fitness", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 1 || it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("racquet", ignoreCase = true) -> {
                                    navItems.filter {
                                        it.departmentID == 1 || it.departmentID == 3 || it.departmentID == 4 || it.departmentID == 5 || it.departmentID == 6 || it.departmentID == 10
                                    }
                                }

                                user.memberType.contains("unlimiteds&c", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 1 || it.departmentID == 2 || it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("S\\u0026C", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID == 2 || it.departmentID == 6 || it.departmentID == 10 }
                                }

                                user.memberType.contains("S\\u0026C\\u0026Racquets", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID != 7 }
                                }

                                user.memberType.contains("Youth", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID != 7 }
                                }

                                user.memberType.contains("RacquetNonPrime", ignoreCase = true) -> {
                                    // A member type containing "RacquetNonPrime" already matches
                                    // the earlier "racquet" branch, so this branch is only reached
                                    // by types that contain neither.
                                    navItems.filter {
                                        it.departmentID == 3 || it.departmentID == 4 || it.departmentID == 5 || it.departmentID == 6 || it.departmentID == 10
                                    }
                                }
                                user.memberType.contains("Tennis", ignoreCase = true) -> {
                                    navItems.filter {
                                        it.departmentID == 4 || it.departmentID == 6 || it.departmentID == 10
                                    }
                                }
                                // This repeats the "unlimiteds&c" test above, so the first branch
                                // always wins and this one is never reached.
                                user.memberType.contains("unlimiteds&c", ignoreCase = true) -> {
                                    navItems.filter { it.departmentID != 7 }
                                }
                                else -> navItems
                            }
                        }
                        else -> navItems
                    }
                } ?: navItems

            } else if (flavor == Flavor.ymcaacrc && user.memberType == "Adult") {
                // This removes items equal to any entry of ShowClubMenuListFilter. The match
                // relies on DepartmentImage equality, so server items with the same ID but other
                // field values stay.
                navItems.toMutableList().apply {
                    removeAll { it in ShowClubMenuListFilter }
                }.toList()
            } else if (flavor == Flavor.fitnessformula) {
                // A null or unlisted member type falls through to else, which hides department 97.
                // "NewJoin" keeps every item.
                when (user.memberType) {
                    "NewJoin" -> navItems
                    "ServicesOnly" -> navItems.filter { it.departmentID == 99 || it.departmentID == 1 }
                    "Spa" -> navItems.filter { it.departmentID == 99 }
                    else -> navItems.filter { it.departmentID != 97 }
                }

            } else if (flavor == Flavor.goldsmd && user.memberType?.contains("DoWork", ignoreCase = true) == true) {
                navItems.filter { it.departmentID == 2 }
            } else if (flavor == Flavor.copperminefitness && user.favoriteOrganizationID == 2404) {
                navItems.filter { it.departmentID == 1 || it.departmentID == 3 || it.departmentID == 11 }
            } else if (flavor == Flavor.copperminefitness && user.favoriteOrganizationID == 2272) {
                navItems.filter { it.departmentID != 11 }
            } else if (flavor == Flavor.copperminefitness && user.favoriteOrganizationID == 2273) {
                navItems.filter { it.departmentID != 2 && it.departmentID != 5 && it.departmentID != 11 }
            } else navItems

            // END subNavItems (i.e club menu) filter group ===================================================================


            // With an odd number of items, the last one is laid out on its own
            val threeItemFix = subNavItemsFiltered.size % 2 == 1

            // Every item gets the favorite organization ID, which stays 0 here because nothing in
            // this class assigns it. Only the last index is marked fixedItem.
            val displayableItems = subNavItemsFiltered.mapIndexed { index, it ->
                SubNavItemDisplayableItem(it, getFavoriteOrganizationID(), index, shouldReverse = (
                        flavor in listOf(
                            Flavor.hendersonblvd,
                            Flavor.southlakewa,
                            Flavor.southlakeid,
                            Flavor.southlakeut,
                            Flavor.fitcoop,
                            Flavor.windermere
                        ) || threeItemFix && index == subNavItemsFiltered.size - 1), appUserId, onLinkClicked,
                    fixedItem = index == subNavItemsFiltered.size - 1
                )
            }

            // This replaces the sub nav adapter's items on every bind where the club menu is
            // shown. If subNavItems is null, the adapter is left unchanged.
            adapter.updateItems(displayableItems)
        }
    }


    // These links are not used in this class.
    private val mvmobileFeatureItems = listOf(
        Link(
            "GROUP FITNESS",
            R.drawable.fitnessclasses,
            2
        ),
        Link(
            "SWIM", R.drawable.swim,
            2
        ),
        Link(
            "RACQUETBALL", R.drawable.racquetball,
            2
        ),
        Link(
            "CHILD WATCH", R.drawable.child_watch,
            2
        ),
        Link(
            "KIDS CLUB", R.drawable.kids_club,
            2
        ),
        Link(
            "JUNIOR TENNIS", R.drawable.junior_tennis,
            2
        ),
        Link(
            "LESSONS", R.drawable.lessons,
            2
        ),
        Link(
            "LEAGUES", R.drawable.leagues,
            2
        )
    )

    // Always false, so DiffUtil never treats an old item as the same one and rebinds the header on
    // every update.
    override fun isSameItem(old: DisplayableItem): Boolean {
        return false
    }
}
