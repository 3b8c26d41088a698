package com.selsalix.motionvibe.api.model

/**
 * One line of a club's opening hours, e.g. hoursName "Gym", hours "5:00 AM - 10:00 PM".
 */
data class ClubHours(
    val hoursName: String?,
    val hours: String?,
    val hoursSecondary: String?
)
