package com.selsalix.motionvibe.api.model

/**
 * A message shown at the top of the home screen until the member closes it.
 */
data class AppBanner(
    val bannerID: Int,
    val bannerSubject: String?,
    val bannerText: String?
)
