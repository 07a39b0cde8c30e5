/*
 * Wraps the shop API in suspend calls that run on Dispatchers.IO and turn the backend's response
 * envelope into plain results or a RuntimeException. The inline methods accept a response only
 * when code is 0, and also require non-null data wherever data is read. Otherwise they throw with
 * the server message or a fixed Chinese fallback. Order creation, order detail, checkout and
 * coupon checks pass a separate object, built with this repository, as the block for withContext.
 * api is internal, so code in the same module can reach it. getPlanPrice does no I/O; it only
 * converts stored prices.
 */
package com.github.kr328.clash.data.repository

import com.github.kr328.clash.data.api.CancelOrderRequest
import com.github.kr328.clash.data.api.ShopApi
import com.github.kr328.clash.data.model.CouponDto
import com.github.kr328.clash.data.model.OrderDto
import com.github.kr328.clash.data.model.OrderStatusDto
import com.github.kr328.clash.data.model.PaymentMethodDto
import com.github.kr328.clash.data.model.PaymentResultDto
import com.github.kr328.clash.data.model.PlanDto
import com.github.kr328.clash.data.model.PurchasePeriod
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 商店相关Repository
 */
class ShopRepository(
    internal val api: ShopApi = NetworkModule.shopApi
) {

    /**
     * 获取可显示的套餐列表
     * 过滤 show=1 的套餐
     */
    suspend fun getVisiblePlans(): List<PlanDto> = withContext(Dispatchers.IO) {
        val response = api.fetchPlans()
        if (response.code == 0 && response.data != null) {
            // Only plans whose show is exactly 1 are kept, and filter preserves the server's
            // order, so the sort values logged below appear in the order the backend sent them.
            val visiblePlans = response.data.filter { it.show == 1 }
            
            // 记录排序日志
            visiblePlans.forEachIndexed { index, plan ->
                android.util.Log.d("SHOP_SORT", "位置${index} - 套餐: ${plan.name}, ID: ${plan.id}, sort: ${plan.sort}")
            }
            
            // The filtered list is the value of the withContext block.
            visiblePlans
        } else {
            throw RuntimeException(response.message ?: "获取套餐列表失败")
        }
    }

    /**
     * 创建订单
     */
    suspend fun createOrder(
        planId: Int,
        period: String,
        couponCode: String?
    ): String = withContext(Dispatchers.IO, CreateOrderFetch(planId, period, couponCode, this))

    /**
     * 查询订单详情
     */
    suspend fun getOrderDetail(tradeNo: String): OrderDto =
        withContext(Dispatchers.IO, OrderDetailFetch(tradeNo, this))

    /**
     * 获取支付方式列表
     */
    suspend fun getPaymentMethods(): List<PaymentMethodDto> = withContext(Dispatchers.IO) {
        val response = api.getPaymentMethods()
        if (response.code == 0 && response.data != null) {
            // The list is returned as received, with no filtering or sorting.
            response.data
        } else {
            throw RuntimeException(response.message ?: "获取支付方式失败")
        }
    }

    /**
     * 发起支付
     */
    suspend fun checkout(tradeNo: String, methodId: Int): PaymentResultDto =
        withContext(Dispatchers.IO, CheckoutFetch(tradeNo, methodId, this))

    /**
     * 检查订单状态
     */
    suspend fun checkOrderStatus(tradeNo: String): OrderStatusDto = withContext(Dispatchers.IO) {
        val response = api.checkOrderStatus(tradeNo)
        if (response.code == 0 && response.data != null) {
            // 后端可能以数字、字符串或对象形式返回状态
            val data: JsonElement = response.data
            // The status may arrive as a JSON number, a string or an object. For the first two
            // forms a DTO is built here, and the second field is filled only for codes 1 or 3,
            // using the current epoch time in seconds (12345678 ms becomes 12345); any other code
            // gets null.
            if (data.isJsonPrimitive && data.asJsonPrimitive.isNumber) {
                val statusCode = data.asInt
                android.util.Log.d("ShopRepository", "订单状态检查成功 (数字格式): status=$statusCode")
                OrderStatusDto(
                    statusCode,
                    if (statusCode == 1 || statusCode == 3) {
                        System.currentTimeMillis() / 1000
                    } else null
                )
            } else if (data.isJsonPrimitive && data.asJsonPrimitive.isString) {
                // toIntOrNull does not trim, so "abc" or " 2" both become status 0 instead of
                // failing.
                val statusCode = data.asString.toIntOrNull() ?: 0
                android.util.Log.d("ShopRepository", "订单状态检查成功 (字符串格式): status=$statusCode")
                OrderStatusDto(
                    statusCode,
                    if (statusCode == 1 || statusCode == 3) {
                        System.currentTimeMillis() / 1000
                    } else null
                )
            } else if (!data.isJsonObject) {
                android.util.Log.e("ShopRepository", "未知的状态返回格式: $data")
                throw RuntimeException("未知的状态返回格式")
            } else {
                // Object payloads are mapped onto OrderStatusDto by Gson field names, with no
                // timestamp filled in here.
                val dto = Gson().fromJson(data, OrderStatusDto::class.java)
                android.util.Log.d("ShopRepository", "订单状态检查成功 (对象格式): status=${dto.status}")
                dto
            }
        } else {
            android.util.Log.e("ShopRepository", "检查订单状态失败: ${response.message}")
            throw RuntimeException(response.message ?: "检查订单状态失败")
        }
    }

    /**
     * 验证优惠券
     */
    suspend fun checkCoupon(couponCode: String, planId: Int): CouponDto =
        withContext(Dispatchers.IO, CheckCouponFetch(couponCode, planId, this))

    /**
     * 取消订单
     */
    suspend fun cancelOrder(tradeNo: String): Unit = withContext(Dispatchers.IO) {
        try {
            val response = api.cancelOrder(CancelOrderRequest(tradeNo))
            
            // Only the code is checked; any data in the cancel response is ignored.
            if (response.code != 0) {
                throw RuntimeException(response.message ?: "取消订单失败")
            }
            
        } catch (e: HttpException) {
            // 处理HTTP错误
            val errorBody = e.response()?.errorBody()?.string()
            android.util.Log.e("ShopRepository", "取消订单HTTP错误 ${e.code()}: $errorBody", e)
            
            var errorMessage: String? = null
            
            // 尝试解析错误响应
            if (errorBody != null) {
                try {
                    if (errorBody.isNotBlank()) {
                        val gson = Gson()
                        // Only message is read from the error body. A blank body or a parse
                        // failure leaves errorMessage null, so an HTTP 422 with an empty body ends
                        // as "取消订单失败(422)".
                        val errorResponse = gson.fromJson(errorBody, ApiResponse::class.java)
                        errorMessage = errorResponse.message
                    }
                } catch (parseEx: Exception) {
                    android.util.Log.e("ShopRepository", "解析错误响应失败", parseEx)
                }
            }
            
            throw RuntimeException(errorMessage ?: "取消订单失败(${e.code()})")
            
        } catch (e: Exception) {
            // The RuntimeException thrown for a non-zero code lands in this catch and is rethrown
            // unchanged, as is coroutine cancellation, which is an IllegalStateException. Checked
            // exceptions such as IOException are wrapped with their message.
            if (e is RuntimeException) {
                throw e
            }
            
            android.util.Log.e("ShopRepository", "取消订单异常: ${e.message}", e)
            
            throw RuntimeException("取消订单失败: ${e.message}")
        }
    }
    
    /**
     * 根据周期获取套餐价格，原始值除以100
     */
    fun getPlanPrice(plan: PlanDto, period: PurchasePeriod): Double? {
        // TWO_YEAR and THREE_YEAR have no price field, and a null field also stays null after the
        // division.
        val price = when (period) {
            PurchasePeriod.MONTH -> plan.monthPrice
            PurchasePeriod.QUARTER -> plan.quarterPrice
            PurchasePeriod.HALF_YEAR -> plan.halfYearPrice
            PurchasePeriod.YEAR -> plan.yearPrice
            PurchasePeriod.TWO_YEAR, PurchasePeriod.THREE_YEAR -> null
            PurchasePeriod.ONETIME -> plan.onetimePrice
            PurchasePeriod.RESET -> plan.resetPrice
        }
        // The result is Double?, so the stored price is divided as a Double: 1990.0 becomes 19.9.
        return price?.div(100)
    }
}
