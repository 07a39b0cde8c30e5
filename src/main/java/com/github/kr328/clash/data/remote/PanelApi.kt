/*
 * Declares the Retrofit calls to the panel's user and client endpoints. Each is a suspend function
 * whose result comes wrapped in ApiResponse, so callers must invoke them from a coroutine. The
 * paths begin with a slash, so Retrofit resolves them against the host and drops any path part of
 * the base URL.
 */
package com.github.kr328.clash.data.remote

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PanelApi {
    // ===== User Info =====
    @GET("/api/v1/user/info")
    suspend fun getUserInfo(): ApiResponse<UserInfo>

    // ===== Session =====
    @GET("/api/v1/user/checkLogin")
    suspend fun checkLogin(): ApiResponse<CheckLoginData>

    // ===== Subscription =====
    @GET("/api/v1/user/getSubscribe")
    suspend fun getSubscribe(): ApiResponse<SubscribeInfo>

    @POST("/api/v1/user/resetSecurity")
    suspend fun resetSubscribe(): ApiResponse<Any>

    // ===== Invite =====
    @GET("/api/v1/user/invite/fetch")
    suspend fun getInviteCodes(@Query("t") timestamp: Long = System.currentTimeMillis()): ApiResponse<InviteFetchResponse>

    /**
     * Creating an invite code is sent as a GET, not a POST, and its data is a plain String.
     */
    @GET("/api/v1/user/invite/save")
    suspend fun generateInviteCode(): ApiResponse<String>

    // ===== Stats =====
    @GET("/api/v1/user/getStat")
    suspend fun getStat(): ApiResponse<List<Long>>

    // ===== Notices =====
    @GET("/api/v1/user/notice/fetch")
    suspend fun getNotices(): ApiResponse<List<NoticeInfo>>

    // ===== Version =====
    @GET("/api/v1/client/app/getVersion")
    suspend fun getAppVersion(): ApiResponse<AppVersionData>
}
