/*
 * Requests subscription info from the panel API with no timeout and no catch, so any failure
 * propagates to the code that invokes it.
 */
package com.github.kr328.clash.ui.auth

import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.SubscribeInfo
import kotlinx.coroutines.CoroutineScope

internal class UntimedSubscribeFetch :
    suspend (CoroutineScope) -> ApiResponse<SubscribeInfo> {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<SubscribeInfo> {
        return NetworkModule.panelApi.getSubscribe()
    }
}
