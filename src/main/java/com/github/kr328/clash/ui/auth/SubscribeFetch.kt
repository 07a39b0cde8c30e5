/*
 * Fetches subscription info from the panel API as a suspend function object. The request gets a
 * ten-second limit, and a timeout or any thrown exception becomes a null result after a warning
 * log.
 */
package com.github.kr328.clash.ui.auth

import android.util.Log
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.SubscribeInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

private suspend fun requestSubscribe(): ApiResponse<SubscribeInfo> =
    NetworkModule.panelApi.getSubscribe()

/**
 * 获取用户订阅信息
 */
private suspend fun fetchSubscribe(): ApiResponse<SubscribeInfo>? {
    return try {
        // The limit is 10000 ms. On expiry withTimeout throws, and the catch below maps that to
        // null.
        withTimeout(10000) {
            requestSubscribe()
        }
    } catch (e: Exception) {
        Log.w("LoginActivity", "getSubscribe失败: ${e.message}")
        null
    }
}

internal class SubscribeFetch :
    suspend (CoroutineScope) -> ApiResponse<SubscribeInfo>? {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<SubscribeInfo>? = fetchSubscribe()
}
