package com.selsalix.motionvibe.api.model

/**
 * A link the club features on the home screen; promotions carry an image too.
 */
data class FeaturedLink(
    val title: String?,
    val link: String?,
    val imageURL: String?
)
