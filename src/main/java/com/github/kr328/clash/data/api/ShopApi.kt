/*
 * Retrofit endpoints for buying plans: list plans, check a coupon, create an order, then check it
 * out, look up payment methods and poll its status. Listing, detail and cancel calls manage
 * existing orders, and the detail, status and cancel calls are keyed by trade number. Each call
 * suspends and returns an ApiResponse wrapper.
 */
package com.github.kr328.clash.data.api

import com.github.kr328.clash.data.model.CheckoutRequest
import com.github.kr328.clash.data.model.CouponCheckRequest
import com.github.kr328.clash.data.model.CouponDto
import com.github.kr328.clash.data.model.CreateOrderRequest
import com.github.kr328.clash.data.model.OrderDto
import com.github.kr328.clash.data.model.PaymentMethodDto
import com.github.kr328.clash.data.model.PlanDto
import com.github.kr328.clash.data.remote.ApiResponse
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * fetchPlans passes a null id by default, and Retrofit then leaves the id parameter out, so the
 * same URL returns the full list.
 */
interface ShopApi {
    
    /**
     * 获取套餐列表
     * @param id 可选，查询单个套餐详情
     */
    @GET("/api/v1/user/plan/fetch")
    suspend fun fetchPlans(@Query("id") id: Int? = null): ApiResponse<List<PlanDto>>
    
    /**
     * 保存/创建订单
     */
    @POST("/api/v1/user/order/save")
    suspend fun createOrder(@Body request: CreateOrderRequest): ApiResponse<String>
    
    /**
     * 检查优惠码
     */
    @POST("/api/v1/user/coupon/check")
    suspend fun checkCoupon(@Body request: CouponCheckRequest): ApiResponse<CouponDto>
    
    @GET("/api/v1/user/order/fetch")
    suspend fun fetchOrderList(): ApiResponse<List<OrderDto>>

    /**
     * The trade number goes in a JSON body here, unlike the detail and check calls, which send it
     * as a query parameter.
     */
    @POST("/api/v1/user/order/cancel")
    suspend fun cancelOrder(@Body request: CancelOrderRequest): ApiResponse<Any>

    @GET("/api/v1/user/order/detail")
    suspend fun fetchOrderDetail(@Query("trade_no") tradeNo: String): ApiResponse<OrderDto>
    
    /**
     * The reply data is a raw JsonElement with no model class, so callers parse its shape
     * themselves.
     */
    @GET("/api/v1/user/order/check")
    suspend fun checkOrderStatus(@Query("trade_no") tradeNo: String): ApiResponse<JsonElement>

    /**
     * Like checkOrderStatus, this returns untyped JsonElement data for the caller to interpret.
     */
    @POST("/api/v1/user/order/checkout")
    suspend fun checkout(@Body request: CheckoutRequest): ApiResponse<JsonElement>

    @GET("/api/v1/user/order/getPaymentMethod")
    suspend fun getPaymentMethods(): ApiResponse<List<PaymentMethodDto>>
}
