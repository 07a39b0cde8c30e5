/*
 * Retrofit declaration of the account endpoints: registration, login, user info, site and public
 * configuration, email verification and password changes. Each call suspends and returns the
 * decoded ApiResponse envelope, so callers check its code themselves.
 */
package com.github.kr328.clash.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {

    /**
     * Each path starts with a slash, so Retrofit resolves it from the base URL's host root and
     * drops any path in the base URL.
     */
    @POST("/api/v1/passport/auth/register")
    suspend fun register(
        @Body request: RegisterRequest
    ): ApiResponse<LoginData>

    /**
     * Register and login both decode into the same LoginData payload.
     */
    @POST("/api/v1/passport/auth/login")
    suspend fun login(
        @Body request: LoginRequest
    ): ApiResponse<LoginData>

    @GET("/api/v1/user/info")
    suspend fun getUserInfo(): ApiResponse<UserInfo>

    /**
     * 获取站点配置
     */
    @GET("/api/v1/server/config")
    suspend fun getSiteConfig(): ApiResponse<SiteConfigData>

    /**
     * 获取网站公共配置
     */
    @GET("/api/v1/guest/comm/config")
    suspend fun getWebsiteConfig(): ApiResponse<WebsiteConfig>

    /**
     * 发送邮箱验证码
     */
    @POST("/api/v1/passport/comm/sendEmailVerify")
    suspend fun sendEmailVerify(
        @Body request: SendEmailVerifyRequest
    ): ApiResponse<Any>

    /**
     * 修改密码
     */
    @POST("/api/v1/user/changePassword")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest
    ): ApiResponse<Any>

    /**
     * 忘记密码（重置密码）
     */
    @POST("/api/v1/passport/auth/forget")
    suspend fun forgetPassword(
        @Body request: ForgetPasswordRequest
    ): ApiResponse<Any>

}
