/*
 * Request body pairing an order's trade_no with a numeric payment method.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class CheckoutRequest(
    @SerializedName("trade_no")
    val tradeNo: String,
    val method: Int
)
