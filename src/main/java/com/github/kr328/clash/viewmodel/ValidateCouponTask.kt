/*
 * Checks a coupon code for one plan through the view model's repository and copies the outcome
 * into its UI state. The state is first set to checking with no coupon, then to valid with the
 * coupon data on success, or to invalid with the exception message on failure. The entered code is
 * kept in both cases.
 */
package com.github.kr328.clash.viewmodel

import android.util.Log
import com.github.kr328.clash.data.model.PlanDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * 验证优惠码
 */
internal class ValidateCouponTask(
    private val plan: PlanDto,
    private val code: String,
    private val viewModel: ShopViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.d("DEBUG_ORDER", "正在验证优惠码: planId=${plan.id}, code=$code")

        // Clearing couponData and couponValid before the request keeps a coupon accepted earlier
        // from staying valid while the new code is checked.
        viewModel._uiState.update {
            it.copy(
                checkingCoupon = true,
                error = null,
                couponData = null,
                couponValid = false,
            )
        }

        runCatching {
            viewModel.repository.checkCoupon(code, plan.id)
        }.onSuccess { coupon ->
            Log.d("DEBUG_ORDER", "优惠码验证成功: name=${coupon.name}, discount=${coupon.discount}, value=${coupon.value}, type=${coupon.type}")

            viewModel._uiState.update {
                it.copy(
                    checkingCoupon = false,
                    error = null,
                    couponCode = code,
                    couponData = coupon,
                    couponValid = true,
                )
            }
        }.onFailure { e ->
            Log.e("DEBUG_ORDER", "优惠码验证失败: ${e.message}", e)
            viewModel._uiState.update {
                it.copy(
                    checkingCoupon = false,
                    error = e.message,
                    couponCode = code, // 保留用户输入的优惠码
                    couponData = null,
                    couponValid = false,
                )
            }
        }
    }
}
