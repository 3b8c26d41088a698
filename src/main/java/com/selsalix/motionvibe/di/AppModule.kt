/*
 * Hilt singleton bindings: one Retrofit, with Gson and RxJava2 adapters, from which LoginService
 * and AppService are created. The base URL is read from Links.apiUrl only once, when the Retrofit
 * is first built. A system property set after that point changes the web page links but not the
 * API calls.
 */
package com.selsalix.motionvibe.di

import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/**
 * The app's one Retrofit, on the API setting's base URL, and the backend's services made from it.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Retrofit.Builder.baseUrl throws unless the URL ends with "/". The API setting must keep that
     * trailing slash.
     */
    @Provides
    @Singleton
    fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(Links.apiUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Provides
    @Singleton
    fun loginService(retrofit: Retrofit): LoginService = retrofit.create(LoginService::class.java)

    @Provides
    @Singleton
    fun appService(retrofit: Retrofit): AppService = retrofit.create(AppService::class.java)
}
