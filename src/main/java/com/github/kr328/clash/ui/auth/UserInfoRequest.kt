/*
 * Calls the panel API's getUserInfo with no timeout or error handling; UserInfoFetch adds both.
 */
package com.github.kr328.clash.ui.auth

import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.UserInfo

internal suspend fun requestUserInfo(): ApiResponse<UserInfo> =
    NetworkModule.panelApi.getUserInfo()
