/*
 * Carries a coupon's name, type, discount and value as plain fields.
 */
package com.github.kr328.clash.data.model

data class CouponDto(
    val discount: Double,
    val type: String,
    val name: String,
    val value: Double
)
