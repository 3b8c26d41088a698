package com.selsalix.motionvibe.utils

/**
 * How a fragment's toolbar looks: title (a string resource), up button (a drawable), background
 * and status bar colours (colour resources), and the title's colour (a colour value).
 */
data class NavigationSettings(
    val title: Int? = null,
    val upButtonDrawable: Int? = null,
    val toolbarBackgroundColor: Int? = null,
    val statusBarColor: Int? = null,
    val titleTextColor: Int? = null
)
