/*
 * Fetches one order's details by trade number and returns the order only when the reply code is 0
 * and data is present. Otherwise it throws RuntimeException with the server message. Errors raised
 * by the API call itself are not caught here.
 */
package com.github.kr328.clash.data.repository

import android.util.Log
import com.github.kr328.clash.data.model.OrderDto
import kotlinx.coroutines.CoroutineScope

internal class OrderDetailFetch(
    private val tradeNo: String,
    private val repository: ShopRepository
) : suspend (CoroutineScope) -> OrderDto {

    override suspend fun invoke(scope: CoroutineScope): OrderDto {
        Log.d("DEBUG_ORDER", "获取订单详情 - tradeNo=$tradeNo")

        val mainResp = repository.api.fetchOrderDetail(tradeNo)
        return if (mainResp.code == 0 && mainResp.data != null) {
            Log.d("DEBUG_ORDER", "订单详情获取成功: ${mainResp.data}")
            mainResp.data
        } else {
            Log.e("ShopRepository", "获取订单详情失败: ${mainResp.message}")
            throw RuntimeException(mainResp.message ?: "获取订单详情失败")
        }
    }
}
