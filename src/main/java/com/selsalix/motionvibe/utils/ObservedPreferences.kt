/*
 * Keeps the home club and the bucks data as JSON in one private SharedPreferences file. Each write
 * is announced through a PublishSubject, so subscribers receive the type that changed, not the
 * value, and read the value back through its property. A PublishSubject replays nothing, so a
 * screen that subscribes after a write does not see that write.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import com.google.gson.Gson
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.Organization
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stored values that screens follow: setting one emits its [ObservedDataType] on [observable].
 */
@Singleton
class ObservedPreferences @Inject constructor(@ApplicationContext context: Context) {

    sealed class ObservedDataType {
        object HomeClub : ObservedDataType()
        object FFCBucks : ObservedDataType()
    }

    private val preferences = context.getSharedPreferences("observedPreferences", Context.MODE_PRIVATE)
    private val changes = PublishSubject.create<ObservedDataType>()

    val observable: Observable<ObservedDataType> = changes

    var homeClub: Organization?
        get() = read(KEY_HOME_CLUB, Organization::class.java)
        set(value) = write(KEY_HOME_CLUB, value, ObservedDataType.HomeClub)

    var ffcBucksData: FFCBucksData?
        get() = read(KEY_FFC_BUCKS, FFCBucksData::class.java)
        set(value) = write(KEY_FFC_BUCKS, value, ObservedDataType.FFCBucks)

    private fun <T> read(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { Gson().fromJson(it, type) }

    /**
     * Setting null stores a null string, which reads back as null. The change is emitted on every
     * write, even when the value is null or unchanged. apply saves to disk later, but the
     * in-memory preferences already hold the value when subscribers read it.
     */
    private fun write(key: String, value: Any?, type: ObservedDataType) {
        preferences.edit().putString(key, value?.let { Gson().toJson(it) }).apply()
        changes.onNext(type)
    }

    private companion object {
        const val KEY_HOME_CLUB = "homeClub"
        const val KEY_FFC_BUCKS = "ffcBucksData"
    }
}
