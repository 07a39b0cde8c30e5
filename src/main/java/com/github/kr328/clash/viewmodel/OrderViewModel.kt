/*
 * Loads the user's order list from the shop API into LiveData for the UI, cancels orders, and
 * turns order fields into display text and colors. fetchOrders clears the error, sets loading,
 * then posts either the sorted orders or an error message, and always resets loading in its
 * finally block. cancelOrder reports its outcome only through the caller's callbacks and, on
 * success, starts a fresh fetchOrders. The formatting helpers are pure functions and share no
 * state with the LiveData fields.
 */
package com.github.kr328.clash.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.kr328.clash.data.api.CancelOrderRequest
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.model.OrderDto
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.launch

/**
 * 订单管理 ViewModel
 */
class OrderViewModel(private val authStorage: AuthStorage) : ViewModel() {

    // 懒加载 ShopApi
    private val shopApi by lazy { NetworkModule.shopApi }

    /**
     * Holds the last successful list, sorted newest first; a failed fetch leaves it unchanged, so
     * observers keep the previous orders.
     */
    private val _orders = MutableLiveData<List<OrderDto>>()
    val orders: LiveData<List<OrderDto>> = _orders

    /**
     * Only fetchOrders writes this flag; cancelOrder never touches it, so no spinner is shown
     * while a cancel request runs.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * Null means no error; each fetch clears it before calling the API.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * 获取订单列表
     */
    fun fetchOrders() {
        viewModelScope.launch {
            try {
                // postValue can be called from any thread and is delivered to observers on the
                // main thread afterwards, not immediately.
                _loading.postValue(true)
                _error.postValue(null)
                val response = shopApi.fetchOrderList()
                // Success needs both code 0 and non-null data; code 0 with null data takes the
                // error branch and, if message is null too, shows the default text.
                if (response.code == 0 && response.data != null) {
                    // Newest first by createdAt, e.g. values 100, 300, 200 come out as 300, 200,
                    // 100.
                    val sorted = response.data.sortedByDescending { it.createdAt }
                    _orders.postValue(sorted)
                    Log.d("OrderViewModel", "获取到 ${sorted.size} 个订单")
                } else {
                    val msg = response.message ?: "获取订单列表失败"
                    _error.postValue(msg)
                    Log.e("OrderViewModel", "获取订单列表失败: ${response.message}")
                }
            } catch (e: Exception) {
                Log.e("OrderViewModel", "获取订单列表异常", e)
                val msg = "网络错误: ${e.message}"
                _error.postValue(msg)
            } finally {
                // Runs after the success branch, the error branch and the catch alike, so loading
                // is cleared even when the API call throws.
                _loading.postValue(false)
            }
        }
    }

    /**
     * 取消订单
     */
    fun cancelOrder(tradeNo: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = shopApi.cancelOrder(CancelOrderRequest(tradeNo))
                if (response.code == 0) {
                    Log.d("OrderViewModel", "订单取消成功: $tradeNo")
                    // fetchOrders launches its own coroutine and returns at once, so onSuccess
                    // runs before the refreshed list is posted.
                    fetchOrders() // 刷新列表
                    onSuccess()
                } else {
                    val msg = response.message ?: "取消订单失败"
                    Log.e("OrderViewModel", "取消订单失败: $msg")
                    onError(msg)
                }
            } catch (e: Exception) {
                val msg = "网络错误: ${e.message}"
                Log.e("OrderViewModel", "取消订单异常", e)
                onError(msg)
            }
        }
    }

    /** 订单状态文本 */
    fun getOrderStatusText(status: Int?): String {
        // Null and any code outside 0 to 3 fall to the unknown label, e.g. 5.
        return when (status) {
            0 -> "待支付"
            1 -> "已支付"
            2 -> "已取消"
            3 -> "已完成"
            else -> "未知"
        }
    }

    /** 订单状态颜色 */
    fun getOrderStatusColor(status: Int?): Int {
        return when (status) {
            0 -> android.graphics.Color.parseColor("#FF9800") // 待支付 - 橙色
            1 -> android.graphics.Color.parseColor("#4CAF50") // 已支付 - 绿色
            2 -> android.graphics.Color.parseColor("#9E9E9E") // 已取消 - 灰色
            3 -> android.graphics.Color.parseColor("#2196F3") // 已完成 - 蓝色
            else -> android.graphics.Color.parseColor("#000000")
        }
    }

    /** 周期文本 */
    fun getPeriodText(period: String): String {
        // Unknown period keys are returned unchanged, so a key like two_year_price is shown raw.
        return when (period) {
            "month_price" -> "月付"
            "quarter_price" -> "季付"
            "half_year_price" -> "半年付"
            "year_price" -> "年付"
            "onetime_price" -> "一次性"
            "reset_price" -> "重置包"
            else -> period
        }
    }

    /** 格式化时间 */
    fun formatDate(timestamp: Long): String {
        // The timestamp is in seconds; multiplying by 1000 gives the milliseconds Date expects,
        // e.g. 90 becomes 90000.
        val date = java.util.Date(timestamp * 1000)
        // A new formatter is built on each call, using the device's default locale and time zone.
        val format = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
        return format.format(date)
    }
}
