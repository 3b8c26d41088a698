package com.selsalix.motionvibe.ui.fragment

/**
 * Forwards a two-argument link click to the fragment without adding a position.
 */
internal class FeaturedLinkClick29(
    private val fragment: HomeFragment
) : Function2<String, String, Unit> {

    override fun invoke(link: String, categoryType: String) {
        fragment.onLinkClickedBase(link, categoryType)
    }
}
