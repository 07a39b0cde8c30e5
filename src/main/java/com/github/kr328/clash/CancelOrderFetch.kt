/*
 * Sends a cancel request for the given trade number to the shop API and returns its response
 * unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.data.api.CancelOrderRequest
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule

/**
 * 取消订单网络请求
 */
internal suspend fun cancelOrderFetch(tradeNo: String): ApiResponse<Any> {
    return NetworkModule.shopApi.cancelOrder(CancelOrderRequest(tradeNo))
}
