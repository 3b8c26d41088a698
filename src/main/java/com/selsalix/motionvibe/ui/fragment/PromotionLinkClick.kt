package com.selsalix.motionvibe.ui.fragment

/**
 * Forwards a two-argument link click to the fragment without adding a department.
 */
internal class PromotionLinkClick(
    private val fragment: HomeFragment
) : Function2<String, String, Unit> {

    override fun invoke(title: String, url: String) {
        fragment.onLinkClickedBase(title, url)
    }
}
