/*
 * Pairs each purchase period with a server price key and a display label, and finds a period by
 * its key.
 */
package com.github.kr328.clash.data.model

/** 购买周期 */
enum class PurchasePeriod(val value: String, val displayName: String) {
    MONTH("month_price", "月付"),
    QUARTER("quarter_price", "季付"),
    HALF_YEAR("half_year_price", "半年付"),
    YEAR("year_price", "年付"),
    TWO_YEAR("two_year_price", "两年付"),
    THREE_YEAR("three_year_price", "三年付"),
    ONETIME("onetime_price", "一次性"),
    RESET("reset_price", "重置包");

    companion object {
        fun fromValue(value: String): PurchasePeriod? {
            // Exact, case-sensitive match; any unknown key yields null.
            return entries.find { it.value == value }
        }
    }
}
