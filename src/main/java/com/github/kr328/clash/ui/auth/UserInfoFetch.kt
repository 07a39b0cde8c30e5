/*
 * Fetches user info as a suspend function object: requestUserInfo runs under a ten-second timeout,
 * and any failure becomes null.
 */
package com.github.kr328.clash.ui.auth

import android.util.Log
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

/**
 * 获取用户面板信息
 */
private suspend fun fetchUserInfo(): ApiResponse<UserInfo>? {
    return try {
        withTimeout(10000) {
            requestUserInfo()
        }
    } catch (e: Exception) {
        // Null separates failure from a real response. Only the exception message is logged, not
        // its stack trace.
        Log.w("LoginActivity", "getUserInfo失败: ${e.message}")
        null
    }
}

internal class UserInfoFetch :
    suspend (CoroutineScope) -> ApiResponse<UserInfo>? {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<UserInfo>? = fetchUserInfo()
}
