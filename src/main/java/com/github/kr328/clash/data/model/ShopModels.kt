/*
 * Derives shop display data from a raw plan: feature lists parsed from JSON text, the purchase
 * periods that have a positive price, and per-period prices converted from cents.
 */
package com.github.kr328.clash.data.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** 解析套餐特性（优先 features，退回 content） */
fun parseFeatures(dto: PlanDto): List<ContentFeature> {
    // A blank features string falls back to content; both blank or null gives an empty list, as
    // does malformed JSON.
    val raw = dto.features?.ifBlank { null } ?: dto.content?.ifBlank { null } ?: return emptyList()
    return try {
        Gson().fromJson<List<ContentFeature>>(raw, object : TypeToken<List<ContentFeature>>() {}.type) ?: emptyList()
    } catch (_: Exception) { emptyList() }
}

/** 获取可用购买周期 */
fun PlanDto.getAvailablePeriods(): List<PurchasePeriod> {
    val periods = listOfNotNull(
        PurchasePeriod.MONTH.takeIf { monthPrice != null && monthPrice > 0 },
        PurchasePeriod.QUARTER.takeIf { quarterPrice != null && quarterPrice > 0 },
        PurchasePeriod.HALF_YEAR.takeIf { halfYearPrice != null && halfYearPrice > 0 },
        PurchasePeriod.YEAR.takeIf { yearPrice != null && yearPrice > 0 }
    )
    // Recurring prices take precedence; one-time, then reset, is offered alone only when none is
    // positive.
    if (periods.isNotEmpty()) return periods
    if (onetimePrice != null && onetimePrice > 0) return listOf(PurchasePeriod.ONETIME)
    if (resetPrice != null && resetPrice > 0) return listOf(PurchasePeriod.RESET)
    return emptyList()
}

/** 获取指定周期价格（价格单位：分） */
fun PlanDto.getPrice(period: PurchasePeriod): Double? {
    val priceInCent = when (period) {
        PurchasePeriod.MONTH -> monthPrice
        PurchasePeriod.QUARTER -> quarterPrice
        PurchasePeriod.HALF_YEAR -> halfYearPrice
        PurchasePeriod.YEAR -> yearPrice
        PurchasePeriod.TWO_YEAR, PurchasePeriod.THREE_YEAR -> null  // 不支持
        PurchasePeriod.ONETIME -> onetimePrice
        PurchasePeriod.RESET -> resetPrice
    }
    // For example, a stored 1500 becomes 15.0.
    return priceInCent?.let { it / 100.0 }
}
