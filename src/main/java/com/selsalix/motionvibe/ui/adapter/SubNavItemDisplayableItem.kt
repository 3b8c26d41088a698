/*
 * Binds one sub-navigation tile, built from a DepartmentImage, onto a RecyclerView row view. bind
 * works in a fixed order. First it applies per-flavor layout changes to the title, overlay,
 * margins and height. Next it may stretch the row to the screen width, sets the title text and
 * loads the image through loadImage or a flavor-specific loader. Last it chooses a link from
 * BuildConfig.NETWORK_ID plus the department's name or IDs, falling back to getDepartmentLink, and
 * wires the tap to onLinkClicked. All state is fixed at construction and only read while binding.
 */
package com.selsalix.motionvibe.ui.adapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.loadDrawable
import com.selsalix.motionvibe.utils.loadUrl
import com.selsalix.motionvibe.utils.loadUrlCrop
import com.selsalix.motionvibe.utils.setupMargin

/**
 * Each instance describes one tile; index and isLast give its position in the list, and expandItem
 * asks for the row to span the screen.
 */
class SubNavItemDisplayableItem(
    departmentImage: DepartmentImage,
    favoriteOrganizationID: Int,
    index: Int,
    expandItem: Boolean,
    appUserId: Int,
    onLinkClicked: (title: String, link: String, departmentID: Int?) -> Unit,
    isLast: Boolean
) : DiffUtilDisplayableItem {

    /**
     * Combined with favoriteOrganizationID, this is passed into every generated department link.
     */
    private val appUserId: Int = appUserId
    /**
     * Invoked on tap with the flattened title, the chosen URL and the raw departmentID, which may
     * be null.
     */
    private val onLinkClicked: (title: String, link: String, departmentID: Int?) -> Unit =
        onLinkClicked
    private val favoriteOrganizationID: Int = favoriteOrganizationID
    /**
     * Source of the title, image URL or fallback drawable, and the IDs that drive link selection.
     */
    private val departmentImage: DepartmentImage = departmentImage
    /**
     * Read only by the branch that gives the first tile a zero top margin.
     */
    private val index = index
    /**
     * When true, bind overrides the row width with the display width.
     */
    private val expandItem = expandItem
    /**
     * Lets the position-aware branch drop the bottom margin on the final tile.
     */
    private val isLast = isLast

    override fun getViewType() = ViewType.SUB_NAV_ITEM

    /**
     * Both checks return false for every pair of items.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun bind(view: View) {

        // Applies layout changes only; the shared title text and image are set further down, after
        // this block, so they apply to every flavor.
        when (Flavor.flavor) {
            Flavor.newmexicosportswellness -> {
                val title = view.findViewById<TextView>(R.id.subNavItemTitle)
                // The cast requires the title to sit in a RelativeLayout; otherwise it throws
                // ClassCastException.
                val params = title.layoutParams as RelativeLayout.LayoutParams
                params.width = getPx(200).toInt()
                // Removing the bottom anchor and adding CENTER_VERTICAL moves the title from the
                // tile's bottom edge to its middle.
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                title.layoutParams = params

                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, getPx(16).toInt())
                setupMargin(view, left = 0, top = getPx(1).toInt(), right = 0, bottom = getPx(1).toInt())
            }
            Flavor.johnreed,
            Flavor.shgoogle -> {
                // This branch shows a second title view in place of the standard one, which stays
                // hidden even though it still receives text later.
                view.findViewById<TextView>(R.id.subNavItemTitle).visibility = View.GONE
                view.findViewById<TextView>(R.id.subNavItemTitleOneLife).visibility = View.VISIBLE
                var text = departmentImage.departmentName
                view.findViewById<TextView>(R.id.subNavItemTitleOneLife).text = text
                view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility = View.GONE
                text?.let {
                    // The subtitle stays hidden unless the department name contains the
                    // subNavItem_title string; in that case it shows the on-demand subtitle
                    // resource.
                    if (it.contains(view.context.getString(R.string.subNavItem_title))) {
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility = View.VISIBLE
                        text = view.context.getString(R.string.subNavItem_onDemandTile_subtitle)
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).text = text
                    }
                }
            }
            Flavor.onelifegoogle -> {
                view.findViewById<TextView>(R.id.subNavItemTitle).visibility = View.GONE
                view.findViewById<TextView>(R.id.subNavItemTitleOneLife).visibility = View.VISIBLE
                var text = departmentImage.departmentName
                view.findViewById<TextView>(R.id.subNavItemTitleOneLife).text = text
                view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility = View.GONE
                // A null departmentName skips the subtitle check, so the subtitle stays GONE.
                text?.let {
                    if (it.contains(view.context.getString(R.string.subNavItem_title))) {
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility = View.VISIBLE
                        text = view.context.getString(R.string.subNavItem_onDemandTile_subtitle)
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).text = text
                    }
                }
                setupMargin(view, left = 0, top = getPx(1).toInt(), right = 0, bottom = getPx(1).toInt())
                // The height is changed on the existing params and then reassigned, so the view
                // picks up the new 140-unit height.
                val layoutParams = view.layoutParams
                layoutParams.height = getPx(140).toInt()
                view.layoutParams = layoutParams
            }
            Flavor.crossroadfitness,
            Flavor.fitnessformula -> {
                setupMargin(view, left = 0, top = getPx(1).toInt(), right = 0, bottom = getPx(1).toInt())
                val layoutParams = view.layoutParams
                layoutParams.height = getPx(140).toInt()
                view.layoutParams = layoutParams
                // The bottom padding of 32 units lifts the bottom-anchored title higher than the
                // 16 used by other branches.
                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, getPx(32).toInt())
            }
            Flavor.p2pfitness,
            Flavor.merritgoogle -> {
                val title = view.findViewById<TextView>(R.id.subNavItemTitle)
                val params = title.layoutParams  as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                title.layoutParams = params

                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, 0)
                // FIT_XY stretches the image to fill the tile, and hiding the overlay leaves the
                // image undimmed.
                view.findViewById<ImageView>(R.id.subNavItemImage).scaleType = ImageView.ScaleType.FIT_XY
                view.findViewById<View>(R.id.subNavItemOverlay).visibility = View.GONE
            }
            Flavor.ymcaoldcolony,
            Flavor.dynamicdimensions-> {
                // This choice is later overridden for one of these flavors by the CENTER_CROP set
                // in the image-loading block below.
                view.findViewById<ImageView>(R.id.subNavItemImage).scaleType = ImageView.ScaleType.FIT_CENTER
            }
            Flavor.cambridgegroup-> {
                view.findViewById<View>(R.id.subNavItemOverlay).visibility = View.GONE
            }
            Flavor.ymcaaustin,
            Flavor.ymcafoothills,
            Flavor.ymcaboston,
            Flavor.ymcamerrimackvalley,
            Flavor.ymcainlandnw-> {
                // Height is set on the existing params object without reassigning it.
                view.layoutParams.height = getPx(120).toInt()
                setupMargin(view, left = 0, top = getPx(1).toInt(), right = 0, bottom = getPx(1).toInt())
                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, getPx(16).toInt())
            }
            Flavor.copperunion->{
                // The title is only re-centered when a name exists; otherwise its default
                // anchoring remains.
                if (departmentImage.departmentName != null) {
                    view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, 0)
                    val params = view.findViewById<TextView>(R.id.subNavItemTitle).layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params.addRule(RelativeLayout.CENTER_VERTICAL)
                    view.findViewById<TextView>(R.id.subNavItemTitle).layoutParams = params
                }

                // First and last tiles drop the outer margin
                if (index == 0) {
                    // The first tile gets no top margin, and every other tile keeps a 1-unit top
                    // margin.
                    setupMargin(view, left = 0, top = getPx(0).toInt(), right = 0, bottom = getPx(1).toInt())
                } else {
                    if (isLast) {
                        setupMargin(view, left = 0, top = getPx(1).toInt(), right = 0, bottom = 0)
                    } else {
                        setupMargin(view, left = 0, top = getPx(1).toInt(), right = 0, bottom = getPx(1).toInt())
                    }
                }
            }
            else -> {
                // Sets the same text that the shared step below sets again.
                view.findViewById<TextView>(R.id.subNavItemTitle).text = departmentImage.departmentName
                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, 0)
                var params = view.findViewById<TextView>(R.id.subNavItemTitle).layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                view.findViewById<TextView>(R.id.subNavItemTitle).layoutParams = params
            }
        }


        // For example, on a 1080-pixel-wide display where getPx(2) yields 6, the row width becomes
        // 1074 pixels.
        if (expandItem) {
            val displayMetrics = DisplayMetrics()
            (view.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenWidth: Int = displayMetrics.widthPixels
            (view.layoutParams as RecyclerView.LayoutParams).width = screenWidth - getPx(2).toInt()
            view.requestLayout()
        }

        if (Flavor.flavor == Flavor.crossroadfitness) {
            // Only the first space becomes a line break, so "Group Fitness" shows as two lines
            // while "Mind + Body" becomes "Mind" over "+ Body".
            view.findViewById<TextView>(R.id.subNavItemTitle).text = departmentImage.departmentName?.replaceFirst(" ", "\n")
        } else {
            view.findViewById<TextView>(R.id.subNavItemTitle).text = departmentImage.departmentName
        }

        // Chooses how the tile image is loaded; most branches end in loadImage, which prefers an
        // explicit drawable, then the URL, then the model's bundled drawable.
        when (Flavor.flavor) {
            Flavor.ymcaoldcolony -> {
                // This overrides the FIT_CENTER set for this flavor in the layout block, because
                // it runs later.
                view.findViewById<ImageView>(R.id.subNavItemImage).scaleType = ImageView.ScaleType.CENTER_CROP
                loadImage(view, departmentImage.imageURL)
                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(getPx(16).toInt(), 0, 0, 0)
                val params = view.findViewById<TextView>(R.id.subNavItemTitle).layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                view.findViewById<TextView>(R.id.subNavItemTitle).layoutParams = params
            }
            Flavor.fitnessformula -> {
                // Tiles with a departmentID use the crop loader at a ratio of 1f; tiles found
                // through schedule or category IDs go through loadImage.
                if (departmentImage.departmentID != null) {
                    val image = view.findViewById<ImageView>(R.id.subNavItemImage)
                    loadUrlCrop(image, departmentImage.imageURL, 1f)
                } else {
                    loadImage(view, departmentImage.imageURL)
                }
            }
            Flavor.mayfair -> {
                // Department 100 ignores its URL and shows a bundled drawable with the banner flag
                // set; all other departments load their URL, fit-centered.
                if (departmentImage.departmentID == 100) {
                    view.findViewById<ImageView>(R.id.subNavItemImage).scaleType = ImageView.ScaleType.CENTER_CROP
                    loadImage(view, null, R.drawable.mayfair_virtual, true)
                } else {
                    view.findViewById<ImageView>(R.id.subNavItemImage).scaleType = ImageView.ScaleType.FIT_CENTER
                    loadImage(view, departmentImage.imageURL)
                }
            }
            else -> {
                loadImage(view, departmentImage.imageURL)
            }
        }

        // A null result means the tile gets no click listener. An empty string is not null, so a
        // tile whose name is not listed still gets a listener with an empty link.
        val url = when (BuildConfig.NETWORK_ID) {
            1160 -> {
                // Matching is on the exact display name. Other tiles use the first non-null of
                // departmentID, networkScheduleID and networkCategoryID, and get no link when all
                // three are null.
                if (departmentImage.departmentName == "Our Fitness Pros") {
                    Links.vibeWithPros(appUserId, favoriteOrganizationID)
                } else {
                    val departmentID = departmentImage.departmentID ?: departmentImage.networkScheduleID ?: departmentImage.networkCategoryID
                    if (departmentID != null) {
                        Links.department(departmentID, favoriteOrganizationID, appUserId)
                    } else {
                        null
                    }
                }
            }
            // Names must match exactly, including embedded line breaks such as
            // "Personal\nTraining". Each listed name maps to a fixed index for the same link
            // builder.
            159 -> when (departmentImage.departmentName) {
                "All Classes" -> Links.departmentOneLife(0, favoriteOrganizationID, appUserId)
                "Group Studio" -> Links.departmentOneLife(1, favoriteOrganizationID, appUserId)
                "Mind + Body" -> Links.departmentOneLife(2, favoriteOrganizationID, appUserId)
                "Cycle" -> Links.departmentOneLife(3, favoriteOrganizationID, appUserId)
                "Boxing" -> Links.departmentOneLife(4, favoriteOrganizationID, appUserId)
                "Zone 4" -> Links.departmentOneLife(5, favoriteOrganizationID, appUserId)
                "Aquatics" -> Links.departmentOneLife(6, favoriteOrganizationID, appUserId)
                "Personal\nTraining" -> Links.departmentOneLife(7, favoriteOrganizationID, appUserId)
                "Tennis &\nRacquet" -> Links.departmentOneLife(8, favoriteOrganizationID, appUserId)
                "Onelife\nAnywhere" -> departmentImage.departmentLink
                else -> ""
            }
            // Uses the same table as the branch above but without "Boxing", so a tile with that
            // name gets an empty link here.
            89 -> when (departmentImage.departmentName) {
                "All Classes" -> Links.departmentOneLife(0, favoriteOrganizationID, appUserId)
                "Group Studio" -> Links.departmentOneLife(1, favoriteOrganizationID, appUserId)
                "Mind + Body" -> Links.departmentOneLife(2, favoriteOrganizationID, appUserId)
                "Cycle" -> Links.departmentOneLife(3, favoriteOrganizationID, appUserId)
                "Zone 4" -> Links.departmentOneLife(5, favoriteOrganizationID, appUserId)
                "Aquatics" -> Links.departmentOneLife(6, favoriteOrganizationID, appUserId)
                "Personal\nTraining" -> Links.departmentOneLife(7, favoriteOrganizationID, appUserId)
                "Tennis &\nRacquet" -> Links.departmentOneLife(8, favoriteOrganizationID, appUserId)
                "Onelife\nAnywhere" -> departmentImage.departmentLink
                else -> ""
            }
            879 -> {
                // Department 99 gets a program link that takes only the user ID; every other
                // department falls back to the shared resolver.
                if (departmentImage.departmentID == 99) {
                    Links.programSsh(appUserId)
                } else {
                    getDepartmentLink()
                }
            }
            999-> when (departmentImage.departmentName) {
                "Recreational Swim" -> Links.departmentYMCAAustin(5, favoriteOrganizationID, appUserId)
                "Hot tub/Sauna" -> Links.departmentYMCAAustin(3, favoriteOrganizationID, appUserId)
                "Group Fitness" -> Links.departmentYMCAAustin(1, favoriteOrganizationID, appUserId)
                "Gymnasium" -> Links.departmentYMCAAustin(2, favoriteOrganizationID, appUserId)
                "YMCA360: Virtual Fitness" -> Links.departmentYMCAAustin(4, favoriteOrganizationID, appUserId)
                else -> ""
            }
            2317-> when (departmentImage.departmentName) {
                "Recreational Swim" -> Links.departmentYMCALosAlamos(5, favoriteOrganizationID, appUserId)
                "Hot tub/Sauna" -> Links.departmentYMCALosAlamos(3, favoriteOrganizationID, appUserId)
                "Group Fitness" -> Links.departmentYMCALosAlamos(1, favoriteOrganizationID, appUserId)
                "Gymnasium" -> Links.departmentYMCALosAlamos(2, favoriteOrganizationID, appUserId)
                "YMCA live" -> Links.departmentYMCALosAlamos(4, favoriteOrganizationID, appUserId)
                else -> ""
            }
            // Departments 95 and 96 map to fixed store URLs; all others use getDepartmentLink.
            2311-> when (departmentImage.departmentID) {
                95 -> "https://play.google.com/store/search?q=my%20zone&c=apps"
                96 -> "https://play.google.com/store/apps/details?id=com.trainerize.pushups2pinups"
                else -> getDepartmentLink()
            }
            else -> getDepartmentLink()
        }
        if (url == null) {
            // Clearing the listener matters because rows are reused; otherwise a recycled view
            // could keep the previous tile's tap action.
            view.setOnClickListener(null)
        } else {
            view.setOnClickListener {
                // Line breaks used for tile layout are flattened, so "Personal\nTraining" is
                // passed as "Personal Training"; a null name is passed as "".
                val title = departmentImage.departmentName?.replace("\n", " ") ?: ""
                onLinkClicked(title, url, departmentImage.departmentID)
            }
        }

    }

    /**
     * Resolves the default link, returning null when the tile has none of the three IDs. The when
     * is checked top-down, so the network-specific cases win over the general one.
     */
    private fun getDepartmentLink(): String? {
        // Falls back to the network schedule or category when the department ID is missing
        val departmentID = departmentImage.departmentID ?: departmentImage.networkScheduleID ?: departmentImage.networkCategoryID
        // Schedule-specific links only apply when the department's own ID was present, not a
        // fallback ID.
        val isSchedule = departmentImage.departmentID != null
        // isService is false only when networkCategoryID equals 0. A null or any other category ID
        // counts as a service.
        val isService = !(departmentImage.networkCategoryID != null && departmentImage.networkCategoryID == 0)
        return when {
            BuildConfig.NETWORK_ID == 116 && departmentID != null -> {
                // Under this network, departments 4 and 5 reached through departmentID get a
                // fourth link argument; the same numbers reached through a fallback ID do not.
                if (departmentID == 4 && isSchedule) {
                    Links.department(departmentID, favoriteOrganizationID, appUserId, "mobiletennis")
                } else if (departmentID == 5 && isSchedule) {
                    Links.department(departmentID, favoriteOrganizationID, appUserId, "MobileSquash")
                } else {
                    Links.department(departmentID, favoriteOrganizationID, appUserId)
                }
            }
            BuildConfig.NETWORK_ID == 655 && departmentID != null && isSchedule -> {
                Links.departmentOntario(departmentID, appUserId, favoriteOrganizationID)
            }
            // For this network, department 23 as a schedule links to the member-service contact
            // page rather than a department page.
            BuildConfig.NETWORK_ID == 78 && departmentID == 23 && isSchedule -> {
                Links.contactMemberService()
            }
            departmentID != null -> {
                // For example, with departmentID null, networkScheduleID 7 and networkCategoryID
                // 0, the ID resolves to 7 and isService is false, so the three-argument department
                // link is used.
                if (isService) {
                    Links.department(departmentID, favoriteOrganizationID, appUserId, "mobileclasses", departmentImage.networkCategoryID)
                } else {
                    Links.department(departmentID, favoriteOrganizationID, appUserId)
                }
            }
            else -> null
        }
    }

    /**
     * Callers pass only a URL, or a drawable with a banner flag. A drawable takes priority, so a
     * URL passed alongside it would be ignored.
     */
    private fun loadImage(view: View, imageUrl: String? = null, @DrawableRes drawable: Int? = null, hasBanner: Boolean = false) {

        if (drawable != null) {
            view.findViewById<ImageView>(R.id.subNavItemImage).loadDrawable(drawable, hasBanner)
        } else if (imageUrl == null) {
            // With no URL and no explicit drawable, the tile relies on the model's bundled
            // drawable, and the !! throws when that is also null.
            view.findViewById<ImageView>(R.id.subNavItemImage).loadDrawable(departmentImage.imageDrawable!!)
        } else {
            // Only one flavor loads thumbnails, and even there the tile named "Our Fitness Pros"
            // loads the full image.
            val isThumbnail = (Flavor.flavor == Flavor.cambridgegroup && departmentImage.departmentName != "Our Fitness Pros")
            view.findViewById<ImageView>(R.id.subNavItemImage).loadUrl(imageUrl, isThumbnail = isThumbnail)
        }
    }

}
