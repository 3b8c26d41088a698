/*
 * A Retrofit description of the backend's member calls. Every method is a form-encoded POST to a
 * path relative to the base URL that AppModule sets, with its parameters sent as the named form
 * fields. Each returns an RxJava Observable made by the RxJava2 call adapter; Gson turns each
 * response body into the declared model type. Writes answer with IdValueResponse lists.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.FeaturedLink
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The member's data on the backend: clubs, departments, hours, check-ins, links, banners and bucks.
 */
interface AppService {

    @FormUrlEncoded
    @POST("AppUserOrganizations")
    fun getOrganizations(@Field("AppUserID") appUserId: Int): Observable<List<Organization>>

    @FormUrlEncoded
    @POST("OrganizationDepartments")
    fun getDepartments(@Field("OrganizationID") organizationId: Int): Observable<List<DepartmentImage>>

    /**
     * Today's opening hours of the club.
     */
    @FormUrlEncoded
    @POST("OrganizationHours")
    fun getClubHours(@Field("OrganizationID") organizationId: Int): Observable<List<ClubHours>>

    /**
     * The number of the member's check-ins on or after the date, given as yyyy-MM-dd.
     */
    @FormUrlEncoded
    @POST("AppUserCheckinCount")
    fun getCheckinCount(@Field("AppUserID") appUserId: Int,
                        @Field("Since") since: String): Observable<Int>

    /**
     * MainActivity chains getCheckinCount after this call with flatMap and uses its own stored
     * AppUserID and the club's OrganizationID.
     */
    @FormUrlEncoded
    @POST("AppUserCheckin")
    fun checkin(@Field("AppUserID") appUserId: Int,
                @Field("OrganizationID") organizationId: Int): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("FeaturedLinks")
    fun getFeaturedLinks(@Field("OrganizationID") organizationId: Int): Observable<List<FeaturedLink>>

    @FormUrlEncoded
    @POST("Promotions")
    fun getPromotions(@Field("OrganizationID") organizationId: Int): Observable<List<FeaturedLink>>

    /**
     * The banners the member has not closed.
     */
    @FormUrlEncoded
    @POST("AppBanners")
    fun getAppBanners(@Field("AppUserID") appUserId: Int): Observable<List<AppBanner>>

    @FormUrlEncoded
    @POST("AppBannerClose")
    fun closeAppBanner(@Field("AppUserID") appUserId: Int,
                       @Field("BannerID") bannerId: Int): Observable<List<IdValueResponse>>

    /**
     * The answer fills ObservedPreferences.ffcBucksData in MainActivity.
     */
    @FormUrlEncoded
    @POST("FFCBucks")
    fun getFFCBucks(@Field("AppUserID") appUserId: Int): Observable<FFCBucksData>

    /**
     * User.logOut wraps this call and removes the stored member once it terminates.
     */
    @FormUrlEncoded
    @POST("AppUserLogout")
    fun logout(@Field("AppUserID") appUserId: Int): Observable<List<IdValueResponse>>
}
