/*
 * Checks a coupon code against a plan through the shop API and returns the coupon data, as a
 * suspend function object invoked with a scope. Input is validated locally before any request, and
 * rejected coupons reach the caller as IllegalArgumentException with a user-facing message.
 */
package com.github.kr328.clash.data.repository

import android.util.Log
import com.github.kr328.clash.data.model.CouponCheckRequest
import com.github.kr328.clash.data.model.CouponDto
import com.github.kr328.clash.data.remote.ApiResponse
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

internal class CheckCouponFetch(
    private val code: String,
    private val planId: Int,
    private val repository: ShopRepository
) : suspend (CoroutineScope) -> CouponDto {

    override suspend fun invoke(scope: CoroutineScope): CouponDto {
        if (code.isBlank()) throw IllegalArgumentException("优惠券码不能为空")
        if (planId <= 0) throw IllegalArgumentException("套餐ID不能为空")

        return try {
            // The code is trimmed first, so " ABC " is sent as "ABC".
            val resp = repository.api.checkCoupon(CouponCheckRequest(code.trim(), planId))

            if (resp.code != 0 || resp.data == null) {
                Log.e("ShopRepository", "验证优惠券失败 code=${resp.code}: ${resp.message}")
                // Keywords are matched top-down, so a message containing both "过期" and "使用" maps
                // to the expired text; unmatched messages pass through unchanged.
                throw IllegalArgumentException((resp.message ?: "优惠券无效").let { msg ->
                    when {
                        msg.contains("不存在") || msg.contains("找不到") -> "优惠券不存在"
                        msg.contains("过期") -> "优惠券已过期"
                        msg.contains("使用") -> "优惠券已被使用"
                        msg.contains("不适用") || msg.contains("不符合") -> "该优惠券不适用于当前套餐"
                        else -> msg
                    }
                })
            }
            resp.data
        } catch (e: HttpException) {
            val body = e.response()?.errorBody()?.string()
            Log.e("ShopRepository", "验证优惠券HTTP错误 ${e.code()}: $body", e)
            val msg = try {
                Gson().fromJson(body, ApiResponse::class.java).message
            } catch (ex: Exception) {
                null
            }
            throw IllegalArgumentException(msg ?: "优惠券无效")
        } catch (e: Exception) {
            // The IllegalArgumentExceptions thrown inside the try land here too, so they are
            // rethrown untouched to keep their mapped messages.
            if (e is IllegalArgumentException) throw e
            Log.e("ShopRepository", "验证优惠券异常: ${e.message}", e)
            throw IllegalArgumentException(e.message ?: "优惠券无效")
        }
    }
}
