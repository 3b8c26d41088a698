package com.selsalix.motionvibe.api.model

/**
 * The backend's answer to a write: the id of the record it touched and a value such as "OK".
 */
data class IdValueResponse(
    val id: Int?,
    val value: String?
)
