/*
 * Carries one order as parsed by Gson, with SerializedName mapping snake_case keys, while period
 * and status are read under their own names.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

/**
 * The discount, final amount, plan and payment fields are nullable; status is a raw Int that
 * OrderStatus.fromValue can map.
 */
data class OrderDto(
    @SerializedName("trade_no") val tradeNo: String,
    @SerializedName("total_amount") val totalAmount: Double,
    @SerializedName("discount_amount") val discountAmount: Double?,
    @SerializedName("final_amount") val finalAmount: Double?,
    val period: String,
    @SerializedName("plan_id") val planId: Int?,
    @SerializedName("plan_name") val planName: String? = null,
    @SerializedName("created_at") val createdAt: Long,
    @SerializedName("paid_at") val paidAt: Long? = null,
    val status: Int? = null,
    @SerializedName("payment_method") val paymentMethod: Int? = null,
    @SerializedName("payment_method_name") val paymentMethodName: String? = null
)
