package com.selsalix.motionvibe.ui.adapter

import androidx.annotation.DrawableRes

/**
 * A fixed feature tile: its title, its image and the kind of page it opens.
 */
data class Link(
    val title: String,
    @DrawableRes val drawable: Int,
    val type: Int
)
