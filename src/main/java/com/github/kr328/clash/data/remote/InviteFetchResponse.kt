package com.github.kr328.clash.data.remote

/**
 * 邀请码列表响应数据
 */
data class InviteFetchResponse(
    val codes: List<InviteCodeInfo>?
)
