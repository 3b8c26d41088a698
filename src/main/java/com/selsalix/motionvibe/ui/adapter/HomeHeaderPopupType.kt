package com.selsalix.motionvibe.ui.adapter

/**
 * The challenge badge whose target the member has just reached.
 */
enum class HomeHeaderPopupType {
    Club100,
    Club150
}
