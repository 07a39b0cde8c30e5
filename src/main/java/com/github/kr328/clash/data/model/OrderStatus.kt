/*
 * Maps numeric order status codes to enum constants that carry display labels.
 */
package com.github.kr328.clash.data.model

enum class OrderStatus(val value: Int, val displayName: String) {
    PENDING(0, "待支付"),
    PAID(1, "已支付"),
    CANCELLED(2, "已取消"),
    COMPLETED(3, "已完成");

    companion object {
        /**
         * Searches linearly and returns null for codes outside 0–3.
         */
        fun fromValue(value: Int): OrderStatus? = values().find { it.value == value }
    }
}
