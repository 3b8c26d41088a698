package com.selsalix.motionvibe.api.model

/**
 * An entry of a club's class schedule.
 */
class ScheduleItem
