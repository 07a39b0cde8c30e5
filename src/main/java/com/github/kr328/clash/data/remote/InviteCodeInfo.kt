package com.github.kr328.clash.data.remote

/**
 * 邀请码信息
 */
data class InviteCodeInfo(
    val id: Int?,
    val code: String,
    val user_id: Int?,
    val pv: Int?,
    val status: Int?,
    val created_at: Long?,
    val updated_at: Long?
)
