package com.selsalix.motionvibe.ui.adapter

import com.selsalix.motionvibe.R

/**
 * The kinds of rows, each with the layout it inflates.
 */
enum class ViewType(val layoutId: Int) {
    HOME_HEADER(R.layout.item_home_header),
    CLUB_HOURS(R.layout.item_club_hours),
    FEATURED_LINK(R.layout.item_featured_link),
    SUB_NAV_ITEM(R.layout.item_sub_nav),
    PROMOTION(R.layout.item_promotion),
    APP_BANNER(R.layout.item_app_banner),
    ACCOUNT_LINK(R.layout.item_account_link)
}
