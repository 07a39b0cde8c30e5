/*
 * Holds the immutable state of the shop purchase flow, from plan and period choice through coupon
 * checking and order to payment result, with step marking the current screen. Two getters derive
 * the coupon discount and the final price from originalPrice and the coupon fields.
 */
package com.github.kr328.clash.viewmodel

import com.github.kr328.clash.data.model.CouponDto
import com.github.kr328.clash.data.model.OrderDto
import com.github.kr328.clash.data.model.PaymentMethodDto
import com.github.kr328.clash.data.model.PlanDto
import com.github.kr328.clash.data.model.PurchasePeriod

data class ShopUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val plans: List<PlanDto> = emptyList(),
    val selectedPlan: PlanDto? = null,
    val selectedPeriod: PurchasePeriod? = null,
    val originalPrice: Double = 0.0,
    val couponCode: String? = null,
    val couponData: CouponDto? = null,
    val couponValid: Boolean = false,
    val checkingCoupon: Boolean = false,
    val currentOrder: OrderDto? = null,
    val paymentMethods: List<PaymentMethodDto> = emptyList(),
    val selectedPaymentMethod: PaymentMethodDto? = null,
    val paymentUrl: String? = null,
    val qrCodeBase64: String? = null,
    val paymentSuccess: Boolean = false,
    val step: ShopStep = ShopStep.SelectPlan,
) {
    val discountAmount: Double
        get() {
            val coupon = couponData ?: return 0.0
            // A coupon that is present but not marked valid gives no discount.
            if (!couponValid) return 0.0
            // A positive value is used first, and discount only when value is zero or negative.
            // For "percent", value is a fraction: 0.2 on 50.0 gives 10.0.
            val value = if (coupon.value > 0) coupon.value else coupon.discount
            // "1" is a fixed amount given in hundredths, "2" a percentage given out of 100
            return when (coupon.type) {
                "amount" -> value
                "percent" -> originalPrice * value
                "1" -> value / 100.0
                "2" -> originalPrice * (value / 100.0)
                else -> 0.0
            }
        }

    /**
     * Clamped so a fixed discount larger than the price gives 0.0, not a negative total.
     */
    val finalPrice: Double
        get() = maxOf(0.0, originalPrice - discountAmount)
}
