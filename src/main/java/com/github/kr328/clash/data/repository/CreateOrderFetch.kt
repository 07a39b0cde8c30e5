/*
 * Creates an order for a plan, billing period and optional coupon through the shop API and returns
 * the order number the server assigns. Arguments are checked before the request, and failures are
 * split into validation errors (IllegalArgumentException) and other failures (RuntimeException).
 */
package com.github.kr328.clash.data.repository

import android.util.Log
import com.github.kr328.clash.data.model.CreateOrderRequest
import com.github.kr328.clash.data.remote.ApiResponse
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

internal class CreateOrderFetch(
    private val planId: Int,
    private val period: String,
    private val couponCode: String?,
    private val repository: ShopRepository
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        Log.d("DEBUG_ORDER", "准备创建订单 - planId=$planId, period=$period, couponCode=$couponCode")

        // 参数校验
        if (planId <= 0) throw IllegalArgumentException("套餐ID不能为空或无效")

        // Only these eight price keys are accepted as a period; for example, "month" is rejected
        // here, with the allowed list in the message, before any request is made.
        val validPeriods = listOf(
            "month_price", "quarter_price", "half_year_price", "year_price",
            "onetime_price", "reset_price", "two_year_price", "three_year_price"
        )
        if (period !in validPeriods)
            throw IllegalArgumentException("周期参数无效: $period, 只能是: ${validPeriods.joinToString()}")

        // A blank or null coupon code is sent as null, so "  " and null produce the same request.
        val request = CreateOrderRequest(
            planId   = planId,
            period   = period,
            couponCode = couponCode?.ifBlank { null }
        )

        Log.d("DEBUG_ORDER", "创建订单请求体: planId=${request.planId}, period=${request.period}, couponCode=${request.couponCode}")

        return try {
            val apiResp = repository.api.createOrder(request)
            Log.d("DEBUG_ORDER", "创建订单响应: code=${apiResp.code}, data=${apiResp.data}")

            when {
                // The body-level code 422 is checked before the general non-zero branch so that it
                // stays an IllegalArgumentException; HTTP error statuses arrive through the
                // HttpException branch instead.
                apiResp.code == 422 -> {
                    Log.e("ShopRepository", "创建订单422: ${apiResp.message}")
                    throw IllegalArgumentException(apiResp.message ?: "参数验证失败")
                }
                apiResp.code != 0 -> {
                    Log.e("ShopRepository", "创建订单失败 code=${apiResp.code}: ${apiResp.message}")
                    throw RuntimeException(apiResp.message ?: "创建订单失败(code=${apiResp.code})")
                }
                // A zero code still fails when the order number is null or blank, so a successful
                // call never returns an empty string.
                apiResp.data.isNullOrBlank() -> {
                    Log.e("ShopRepository", "创建订单成功但订单号为空")
                    throw RuntimeException("订单号为空")
                }
                else -> apiResp.data!!
            }
        } catch (e: HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            Log.e("ShopRepository", "创建订单HTTP错误 ${e.code()}: $errorBody", e)
            val serverMsg = try {
                if (!errorBody.isNullOrBlank())
                    Gson().fromJson(errorBody, ApiResponse::class.java).message
                else null
            } catch (ex: Exception) {
                Log.e("ShopRepository", "解析错误响应失败", ex); null
            }
            throw RuntimeException(serverMsg ?: "网络请求失败(${e.code()}): ${e.message()}")
        } catch (e: Exception) {
            // Exceptions thrown by the branches above are caught here and rethrown as they are;
            // only non-runtime exceptions, such as I/O failures, are wrapped.
            if (e is IllegalArgumentException || e is RuntimeException) throw e
            Log.e("ShopRepository", "创建订单异常: ${e.message}", e)
            throw RuntimeException("创建订单失败: ${e.message}")
        }
    }
}
