package com.selsalix.motionvibe.api.model

/**
 * A club of the member's network. checkinCount is the club's current capacity in percent, if known.
 */
data class Organization(
    val organizationID: Int,
    val organizationName: String?,
    val checkinCount: Int?
)
