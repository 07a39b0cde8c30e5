/*
 * Retrofit endpoints for inviting users and handling commission, each a suspend call made from a
 * coroutine. Most replies come wrapped in ApiResponse. The two config calls return
 * SiteConfigResponse, whose payload sits under its data field.
 */
package com.github.kr328.clash.data.api

import com.github.kr328.clash.data.model.InviteData
import com.github.kr328.clash.data.model.InvitedUser
import com.github.kr328.clash.data.model.TransferRequest
import com.github.kr328.clash.data.model.TransferResult
import com.github.kr328.clash.data.remote.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface InviteApiService {

    /**
     * This GET sends no body, and its reply holds only a Boolean, so the codes themselves are read
     * through fetchInviteData.
     */
    @GET("/api/v1/user/invite/save")
    suspend fun generateInviteCode(): ApiResponse<Boolean>

    @GET("/api/v1/user/invite/fetch")
    suspend fun fetchInviteData(): ApiResponse<InviteData>

    /**
     * Paged list: both arguments become query parameters, for example current=2 and page_size=10
     * give ?current=2&page_size=10.
     */
    @GET("/api/v1/user/invite/details")
    suspend fun fetchInviteDetails(@Query("current") current: Int, @Query("page_size") pageSize: Int): ApiResponse<List<InvitedUser>>

    @POST("/api/v1/user/transfer")
    suspend fun transferCommission(@Body transferRequest: TransferRequest): ApiResponse<TransferResult>

    @GET("/api/v1/user/comm/config")
    suspend fun getUserConfig(): SiteConfigResponse

    @GET("/api/v1/guest/comm/config")
    suspend fun getGuestConfig(): SiteConfigResponse
}
