/*
 * Gives the current time and sorts the hour of the device's local clock into a part of the day.
 */
package com.selsalix.motionvibe.utils

import java.util.Calendar
import java.util.Date

enum class TimeOfDay { Morning, Afternoon, Evening }

fun getCurrentDateTime(): Date = Calendar.getInstance().time

/**
 * Morning until noon, afternoon until 5 pm, then evening.
 */
fun getTimeOfDay(): TimeOfDay {
    // For example, 11:59 is Morning, 12:00 is Afternoon and 17:00 is Evening.
    val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
    return when {
        hour < 12 -> TimeOfDay.Morning
        hour < 17 -> TimeOfDay.Afternoon
        else -> TimeOfDay.Evening
    }
}
