package com.selsalix.motionvibe.ui.fragment

/**
 * Passes departmentId through unchanged, so a null department reaches the fragment as null.
 */
internal class FeaturedLinkClick(
    private val fragment: HomeFragment
) : Function3<String, String, Int?, Unit> {

    override fun invoke(title: String, url: String, departmentId: Int?) {
        fragment.onLinkClickedBase(title, url, departmentId)
    }
}
