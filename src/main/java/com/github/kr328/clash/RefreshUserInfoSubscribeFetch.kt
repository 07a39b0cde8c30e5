/*
 * Fetches the subscription info through the shared panel API and returns the response as is; any
 * exception from the call reaches the caller.
 */
package com.github.kr328.clash

import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.SubscribeInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 获取订阅信息
 */
internal class RefreshUserInfoSubscribeFetch :
    suspend (CoroutineScope) -> ApiResponse<SubscribeInfo> {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<SubscribeInfo> {
        return NetworkModule.panelApi.getSubscribe()
    }
}
