package com.selsalix.motionvibe.api.model

/**
 * A department tile of a club's sub navigation. Its link is built from departmentID, or, without
 * one, from networkScheduleID or networkCategoryID.
 */
data class DepartmentImage(
    val departmentID: Int?,
    val organizationID: Int?,
    val isFeatured: Boolean,
    val departmentName: String?,
    val departmentDescription: String?,
    val imageURL: String?,
    val departmentLink: String?,
    val scheduleLink: String?,
    val categoryName: String?,
    val networkScheduleID: Int? = null,
    val networkCategoryID: Int? = null,
    val imageDrawable: Int? = null
)
