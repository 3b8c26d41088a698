package com.selsalix.motionvibe.api.model

import android.content.Context
import com.google.gson.Gson
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

/**
 * The signed-in member, as the backend returns it at login. It is stored on the device until log out.
 */
data class User(
    val appUserId: Int,
    val firstName: String?,
    val lastName: String?,
    val userName: String?,
    val email: String?,
    val memberId: String?,
    val networkMemberId: String?,
    val favoriteOrganizationID: Int,
    val memberType: String?,
    val about: String?,
    val profileFileName: String?,
    val sessionId: String?,
    val totalFavorites: Int,
    val totalFollowing: Int
) {
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    /**
     * The member's clubs from the backend.
     */
    fun getOrganizationsAsClubs(appService: AppService): Observable<List<Organization>> =
        appService.getOrganizations(appUserId)

    companion object {
        private const val PREFERENCES = "user"
        private const val KEY_USER = "user"

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /**
         * The stored member, or null when nobody is signed in.
         */
        fun get(context: Context): User? = preferences(context).getString(KEY_USER, null)
            ?.let { Gson().fromJson(it, User::class.java) }

        fun save(context: Context, user: User?) {
            preferences(context).edit().putString(KEY_USER, user?.let { Gson().toJson(it) }).apply()
        }
    }
}

/**
 * Logs out on the backend; the stored member is removed whether that call succeeds or fails.
 */
fun User.logOut(appService: AppService, context: Context): Observable<List<IdValueResponse>> =
    appService.logout(appUserId).doOnTerminate { User.save(context, null) }
