package com.selsalix.motionvibe.ui

/**
 * A screen that shows a progress indicator while a backend call runs.
 */
interface ProgressInterface {
    fun showProgress()

    fun hideProgress()
}
