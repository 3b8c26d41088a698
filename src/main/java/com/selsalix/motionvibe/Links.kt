/*
 * Builds the absolute URLs of the backend's mobile web pages as base URL + "Mobile/" + page name +
 * an optional query string. Each public function passes its page name and named parameters to
 * page(), which drops null values and joins the rest. apiUrl is read again on every call, so the
 * links follow the system property's value at the moment each link is built.
 */
package com.selsalix.motionvibe

/**
 * The web pages the app opens, on the backend's host. The host is the API setting: the system
 * property [API_URL_PROPERTY] when given at start, else the build's API_URL.
 */
object Links {

    const val API_URL_PROPERTY = "motionvibe.api.url"

    val apiUrl: String
        get() = System.getProperty(API_URL_PROPERTY) ?: BuildConfig.API_URL

    /**
     * Values are written with their toString and are not URL-encoded. Every caller here passes Int
     * or Int? values.
     */
    private fun page(name: String, vararg query: Pair<String, Any?>): String {
        val parameters = query.filter { it.second != null }.joinToString("&") { "${it.first}=${it.second}" }
        // For example, department(5, 12, 7) gives
        // "…Mobile/mobiledepartment?DepartmentID=5&OrganizationID=12&AppUserID=7": the null
        // CategoryID is dropped. When no parameters remain, no "?" is added.
        return "${apiUrl}Mobile/$name" + if (parameters.isEmpty()) "" else "?$parameters"
    }

    fun aboutUs() = page("AboutUs")

    fun club(organizationId: Int) = page("Club", "OrganizationID" to organizationId)

    fun account(appUserId: Int, organizationId: Int) =
        page("Account", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun accountInfo(appUserId: Int, organizationId: Int) =
        page("AccountInfo", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun achievement(appUserId: Int, organizationId: Int) =
        page("Achievement", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun billingAndPurchases(appUserId: Int, organizationId: Int) =
        page("BillingAndPurchases", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun family(appUserId: Int, organizationId: Int) =
        page("Family", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun timeline(appUserId: Int, organizationId: Int) =
        page("Timeline", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun crossRoadLinks(appUserId: Int, organizationId: Int) =
        page("CrossRoad", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun bookingRulesMayfair() = page("BookingRules")

    fun contactMemberService() = page("ContactMemberService")

    /**
     * Here page names both a parameter and the private function. The call below still resolves to
     * the function, because a String cannot be invoked.
     */
    fun department(departmentId: Int, organizationId: Int, appUserId: Int,
                   page: String = "mobiledepartment", categoryId: Int? = null) =
        page(page, "DepartmentID" to departmentId, "OrganizationID" to organizationId,
            "AppUserID" to appUserId, "CategoryID" to categoryId)

    fun departmentOneLife(tab: Int, organizationId: Int, appUserId: Int) =
        page("OneLife", "Tab" to tab, "OrganizationID" to organizationId, "AppUserID" to appUserId)

    /**
     * This function takes appUserId before organizationId, while department and the OneLife and
     * YMCA functions take organizationId first. Positional callers must follow each function's own
     * order.
     */
    fun departmentOntario(departmentId: Int, appUserId: Int, organizationId: Int) =
        page("Ontario", "DepartmentID" to departmentId, "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun departmentYMCAAustin(tab: Int, organizationId: Int, appUserId: Int) =
        page("YMCAAustin", "Tab" to tab, "OrganizationID" to organizationId, "AppUserID" to appUserId)

    fun departmentYMCALosAlamos(tab: Int, organizationId: Int, appUserId: Int) =
        page("YMCALosAlamos", "Tab" to tab, "OrganizationID" to organizationId, "AppUserID" to appUserId)

    fun programSsh(appUserId: Int) = page("ProgramSsh", "AppUserID" to appUserId)

    fun vibe() = page("Vibe")

    fun vibeWithPros(appUserId: Int, organizationId: Int) =
        page("VibeWithPros", "AppUserID" to appUserId, "OrganizationID" to organizationId)

    fun whatsHot(appUserId: Int) = page("WhatsHot", "AppUserID" to appUserId)
}
