/*
 * Invite code with its commission type and ratio, mapped by Gson from the code, commission_type
 * and commission_ratio keys.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class InviteCode(
    @SerializedName("code")
    val code: String,
    @SerializedName("commission_type")
    val commissionType: String,
    @SerializedName("commission_ratio")
    val commissionRatio: Double
)
