/*
 * Describes one invited user, with their commission and creation time, as parsed from snake_case
 * JSON by Gson.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class InvitedUser(
    @SerializedName("email") val email: String,
    @SerializedName("commission") val commission: Double,
    @SerializedName("created_at") val createdAt: Long
)
