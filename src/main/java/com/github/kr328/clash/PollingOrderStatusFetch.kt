/*
 * Queries the shop API for an order's status by trade number, with no dispatcher switch, so the
 * calling coroutine decides the thread.
 */
package com.github.kr328.clash

import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.google.gson.JsonElement

// ========== 支付流程 ==========

/**
 * 轮询订单状态网络请求
 */
internal suspend fun pollingOrderStatusFetch(tradeNo: String): ApiResponse<JsonElement> {
    return NetworkModule.shopApi.checkOrderStatus(tradeNo)
}
