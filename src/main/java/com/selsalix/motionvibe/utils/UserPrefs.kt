/*
 * Keeps the sign-in name and password as strings in their own private SharedPreferences file; each
 * property reads or writes straight through, with nothing cached.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The credentials the member signed in with, kept until log out.
 */
@Singleton
class UserPrefs @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so the property reads back as null.
     */
    var loginUsername: String?
        get() = preferences.getString(KEY_USERNAME, null)
        set(value) = preferences.edit().putString(KEY_USERNAME, value).apply()

    var loginPassword: String?
        get() = preferences.getString(KEY_PASSWORD, null)
        set(value) = preferences.edit().putString(KEY_PASSWORD, value).apply()

    private companion object {
        const val KEY_USERNAME = "loginUsername"
        const val KEY_PASSWORD = "loginPassword"
    }
}
