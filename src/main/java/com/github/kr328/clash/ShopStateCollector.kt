/*
 * Renders each ShopUiState emitted to it onto ShopActivity: the progress bar and the error line
 * first, then the screen for the current step. The special unpaid-order error opens a dialog
 * instead of showing the error text.
 */
package com.github.kr328.clash

import android.view.View
import com.github.kr328.clash.viewmodel.ShopStep
import com.github.kr328.clash.viewmodel.ShopUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 状态收集器 — 商店页面 UI 状态
 *
 * 根据 ShopUiState.step 切换三个选择步骤及支付步骤的渲染。
 */
internal class ShopStateCollector(private val activity: ShopActivity) : FlowCollector<ShopUiState> {
    override suspend fun emit(value: ShopUiState) {
        // 更新加载状态
        activity.progressBar.visibility = if (value.loading) View.VISIBLE else View.GONE

        // 更新错误显示
        if (value.error == "UNPAID_ORDER_EXISTS") {
            activity.showUnpaidOrderDialog()
            // The error is cleared right after the dialog is shown. On this branch errorText is
            // not touched, so it keeps its previous visibility and text.
            activity.viewModel.clearError()
        } else {
            activity.errorText.visibility = if (value.error != null) View.VISIBLE else View.GONE
            activity.errorText.text = value.error
        }

        // 根据当前步骤渲染对应内容
        when (value.step) {
            ShopStep.SelectPlan -> activity.showStep1(value)
            ShopStep.SelectPeriod -> activity.showStep2(value)
            ShopStep.SelectPayment -> activity.showStep3(value)
            ShopStep.PaymentRedirect -> activity.showPaymentConfirmationDialog(value)
            ShopStep.PaymentQRCode -> activity.showQRCodePayment(value)
            ShopStep.PaymentSuccess -> activity.showPaymentSuccess()
        }
    }
}
