package com.selsalix.motionvibe.utils

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * How a fragment's toolbar looks: title, up button, background and status bar colours, and the
 * title's colour (a colour value, not a resource).
 */
data class NavigationSettings(
    @StringRes val title: Int? = null,
    @DrawableRes val upButtonDrawable: Int? = null,
    @ColorRes val toolbarBackgroundColor: Int? = null,
    @ColorRes val statusBarColor: Int? = null,
    @ColorInt val titleTextColor: Int? = null
)
