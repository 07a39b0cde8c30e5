/*
 * Calls the panel API's version endpoint and returns its response as is. Exceptions propagate to
 * the caller.
 */
package com.github.kr328.clash.ui.auth

import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.AppVersionData
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.CoroutineScope

internal class AppVersionFetch :
    suspend (CoroutineScope) -> ApiResponse<AppVersionData> {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<AppVersionData> {
        return NetworkModule.panelApi.getAppVersion()
    }
}
