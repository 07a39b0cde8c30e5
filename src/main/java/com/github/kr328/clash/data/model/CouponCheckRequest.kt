/*
 * Request body checking a coupon code against a plan, sent as plan_id.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class CouponCheckRequest(
    val code: String,
    @SerializedName("plan_id") val planId: Int
)
