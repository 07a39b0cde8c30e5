/*
 * Holds an order status code and a nullable paid_at time from JSON.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class OrderStatusDto(
    val status: Int,
    @SerializedName("paid_at") val paidAt: Long?
)
