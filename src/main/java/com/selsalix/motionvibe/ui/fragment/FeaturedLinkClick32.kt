package com.selsalix.motionvibe.ui.fragment

/**
 * Passes position through unchanged, so a null position reaches the fragment as null.
 */
internal class FeaturedLinkClick32(
    private val fragment: HomeFragment
) : Function3<String, String, Int?, Unit> {

    override fun invoke(link: String, categoryType: String, position: Int?) {
        fragment.onLinkClickedBase(link, categoryType, position)
    }
}
