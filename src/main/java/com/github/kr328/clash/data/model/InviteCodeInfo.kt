package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

/**
 * 邀请码信息
 */
data class InviteCodeInfo(
    @SerializedName("code")
    val code: String,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("pv")
    val pv: Int? = null,
    @SerializedName("created_at")
    val createdAt: Long? = null
)
