/*
 * Starts Hilt's singleton component, which supplies the screens' injected services.
 */
package com.selsalix.motionvibe

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MotionvibeApplication : Hilt_MotionvibeApplication()
