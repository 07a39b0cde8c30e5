/*
 * Request body for a new order: plan_id, period and an optional coupon_code that defaults to null.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class CreateOrderRequest(
    @SerializedName("plan_id")
    val planId: Int,
    val period: String,
    @SerializedName("coupon_code")
    val couponCode: String? = null
)
