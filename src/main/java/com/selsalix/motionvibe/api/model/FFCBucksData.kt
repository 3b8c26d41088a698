package com.selsalix.motionvibe.api.model

/**
 * The member's FFC bucks balance and the date it expires.
 */
data class FFCBucksData(
    val ffcBucks: Int?,
    val ffcBucksExpireDate: String?
)
