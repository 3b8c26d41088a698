package com.selsalix.motionvibe.ui.adapter

/**
 * A fixed feature tile: its title, its image and the kind of page it opens.
 */
data class Link(
    val title: String,
    val drawable: Int,
    val type: Int
)
