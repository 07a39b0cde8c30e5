/*
 * Polls one order's status up to 60 times, waiting three seconds before each check, about three
 * minutes in all. Statuses 1 and 3 hand off to the view model's success handler; status 2 writes a
 * cancellation error into its UI state. Any other status, or a failed check, is logged and the
 * loop goes on. Running out of attempts writes a timeout error.
 */
package com.github.kr328.clash.viewmodel

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * 轮询支付状态（最多轮询 60 次，每次间隔 3 秒，共 3 分钟）
 */
internal class PaymentPollingTask(
    private val tradeNo: String,
    private val viewModel: ShopViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val maxRetries = 60
        repeat(maxRetries) { attempt ->
            delay(3000) // 每 3 秒轮询一次
            Log.d("DEBUG_PAY", "轮询第 ${attempt + 1} 次，检查订单: $tradeNo")
            runCatching {
                viewModel.repository.checkOrderStatus(tradeNo)
            }.onSuccess { orderStatus ->
                Log.d("DEBUG_PAY", "订单状态: ${orderStatus.status}")
                when (orderStatus.status) {
                    1, 3 -> {
                        // 支付成功，自动更新订阅链接
                        Log.d("DEBUG_PAY", "✅ 支付成功！准备更新节点...")
                        viewModel.onPaymentSuccess()
                        // The return leaves invoke from inside repeat and onSuccess, both inline,
                        // so the timeout message after the loop is not written.
                        return
                    }
                    2 -> {
                        // 订单已取消
                        Log.d("DEBUG_PAY", "❌ 订单已取消")
                        viewModel._uiState.update {
                            it.copy(loading = false, error = "订单已取消")
                        }
                        return
                    }
                    // 其他状态继续轮询
                }
            }.onFailure { e ->
                Log.e("DEBUG_PAY", "轮询出错，继续尝试: ${e.message}")
            }
        }
        Log.d("DEBUG_PAY", "⏰ 轮询超时（3分钟），请手动刷新查看")
        viewModel._uiState.update {
            it.copy(loading = false, error = "支付状态检查超时，如已支付请返回主页刷新查看")
        }
    }
}
