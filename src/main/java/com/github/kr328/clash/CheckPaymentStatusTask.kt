/*
 * Asks the shop API for an order's status off the main thread, then closes the progress dialog and
 * shows the dialog that matches the result. The status is read from the response data, either as a
 * bare number or as a "status" field. The follow-up buttons call back into ShopActivity to check
 * again, cancel the order or return to period selection, so the flow can repeat for the same trade
 * number.
 */
package com.github.kr328.clash

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.data.remote.NetworkModule
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查支付状态：在 IO 线程查询订单状态，按结果弹出对应对话框，失败时提供重试。
 * 状态 1 为已支付，0 和 2 为未完成，其他值视为异常。
 */
internal suspend fun checkPaymentStatusTask(progressDialog: AlertDialog, activity: ShopActivity, tradeNo: String) {
    try {
        val response = withContext(Dispatchers.IO) {
            NetworkModule.shopApi.checkOrderStatus(tradeNo)
        }

        progressDialog.dismiss()

        // Missing data, a JSON object without "status", or any other element kind all count as 0.
        // For example, data 1 gives 1, {"status":2} gives 2 and JSON null gives 0. A non-numeric
        // primitive makes asInt throw, which lands in the catch block.
        val status = if (response.data != null) {
            when (response.data) {
                is JsonPrimitive -> response.data.asInt
                is JsonObject -> {
                    val jsonObj = response.data
                    jsonObj.get("status")?.asInt ?: 0
                }
                else -> 0
            }
        } else {
            0
        }

        when (status) {
            1 -> activity.showPaymentSuccessDialog()
            0, 2 -> {
                AlertDialog.Builder(activity)
                    .setTitle("支付未完成")
                    .setMessage("暂未检测到支付成功\n请确认是否已完成支付")
                    .setPositiveButton("已支付") { _, _ ->
                        activity.checkPaymentStatus(tradeNo)
                    }
                    .setNegativeButton("取消") { _, _ ->
                        activity.showCancelPaymentDialog(tradeNo)
                    }
                    .show()
            }
            else -> {
                val errorBuilder = AlertDialog.Builder(activity)
                    .setTitle("支付异常")
                    .setMessage("订单状态异常,请联系客服")
                errorBuilder.setPositiveButton("确定") { _, _ ->
                    activity.viewModel.backToSelectPeriod()
                }
                errorBuilder.show()
            }
        }

    } catch (e: Exception) {
        // Network and parsing failures both end here. The progress dialog is closed first, and the
        // Retry button runs the whole check again.
        progressDialog.dismiss()
        Log.e("DEBUG_PAY", "检查支付状态失败: ${e.message}", e)
        AlertDialog.Builder(activity)
            .setTitle("检查失败")
            .setMessage("无法获取支付状态\n${e.message}")
            .setPositiveButton("重试") { _, _ ->
                activity.checkPaymentStatus(tradeNo)
            }
            .setNegativeButton("取消") { _, _ ->
                activity.viewModel.backToSelectPeriod()
            }
            .show()
    }
}
