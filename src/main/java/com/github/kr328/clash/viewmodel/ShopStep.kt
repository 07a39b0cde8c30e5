/*
 * Names the stages of a purchase flow, from choosing a plan to payment success.
 */
package com.github.kr328.clash.viewmodel

/**
 * 购买步骤
 */
enum class ShopStep {
    SelectPlan,
    SelectPeriod,
    SelectPayment,
    PaymentRedirect,
    PaymentQRCode,
    PaymentSuccess
}
