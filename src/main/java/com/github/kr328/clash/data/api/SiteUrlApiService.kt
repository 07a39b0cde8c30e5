/*
 * Retrofit calls that fetch site config for a logged-in user or a guest, both returning
 * SiteConfigResponse.
 */
package com.github.kr328.clash.data.api

import retrofit2.http.GET

interface SiteUrlApiService {

    @GET("/api/v1/user/comm/config")
    suspend fun getUserConfig(): SiteConfigResponse

    @GET("/api/v1/guest/comm/config")
    suspend fun getGuestConfig(): SiteConfigResponse
}
