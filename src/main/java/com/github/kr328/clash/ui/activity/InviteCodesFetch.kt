/*
 * Fetches the invite code list from the panel API and returns the raw response. It passes the
 * current time in milliseconds, so each request carries a different value.
 */
package com.github.kr328.clash.ui.activity

import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.InviteFetchResponse
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.CoroutineScope

internal class InviteCodesFetch :
    suspend (CoroutineScope) -> ApiResponse<InviteFetchResponse> {
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<InviteFetchResponse> {
        return NetworkModule.panelApi.getInviteCodes(System.currentTimeMillis())
    }
}
