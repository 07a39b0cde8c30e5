/*
 * Holds invite statistics parsed by Gson, with SerializedName mapping snake_case JSON keys to
 * camelCase properties.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

/**
 * The codes list is nullable, so callers must handle its absence.
 */
data class InviteData(
    @SerializedName("commission_balance") val commissionBalance: Double,
    @SerializedName("total_commission") val totalCommission: Double,
    @SerializedName("count") val count: Int,
    @SerializedName("codes") val codes: List<InviteCodeInfo>? = null
)
