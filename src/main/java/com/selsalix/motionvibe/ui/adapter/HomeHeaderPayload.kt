package com.selsalix.motionvibe.ui.adapter

/**
 * What a partial rebind of the home header refreshes.
 */
enum class HomeHeaderPayload {
    RewardPoints,
    TotalCheckins
}
