/*
 * Describes a payment method with an optional icon, a payment string, and fixed or percent
 * handling fees, all parsed by Gson.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class PaymentMethodDto(
    val id: Int,
    val name: String,
    val icon: String?,
    val payment: String?,
    @SerializedName("handling_fee_fixed") val handlingFeeFixed: Double?,
    @SerializedName("handling_fee_percent") val handlingFeePercent: Double?
)
