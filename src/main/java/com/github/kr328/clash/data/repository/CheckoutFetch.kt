/*
 * Submits payment for an order, given its trade number and a payment method id, and turns the
 * reply into a PaymentResultDto. The reply payload may be a bare URL string or a JSON object; any
 * other shape is an error. Failures surface as RuntimeException.
 */
package com.github.kr328.clash.data.repository

import android.util.Log
import com.github.kr328.clash.data.model.CheckoutRequest
import com.github.kr328.clash.data.model.PaymentResultDto
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

internal class CheckoutFetch(
    private val tradeNo: String,
    private val methodId: Int,
    private val repository: ShopRepository
) : suspend (CoroutineScope) -> PaymentResultDto {

    override suspend fun invoke(scope: CoroutineScope): PaymentResultDto {
        Log.d("DEBUG_ORDER", "Repository开始提交支付 - tradeNo=$tradeNo, methodId=$methodId")
        return try {
            val apiResp = repository.api.checkout(CheckoutRequest(tradeNo, methodId))
            Log.d("DEBUG_ORDER", "支付API响应 - code=${apiResp.code}, data=${apiResp.data}")

            if (apiResp.code != 0 || apiResp.data == null) {
                Log.e("ShopRepository", "提交支付失败 code=${apiResp.code}: ${apiResp.message}")
                throw RuntimeException(apiResp.message ?: "支付失败")
            }

            val json = apiResp.data

            when {
                // A bare string is treated as a redirect: the same URL fills both URL arguments
                // and the remaining fields stay null.
                json.isJsonPrimitive && json.asJsonPrimitive.isString -> {
                    val url = json.asString
                    Log.d("DEBUG_ORDER", "支付返回字符串URL: $url")
                    PaymentResultDto("redirect", url, url, null, null, null)
                }
                json.isJsonObject -> {
                    Log.d("DEBUG_ORDER", "支付返回JSON对象")
                    // A JSON object is decoded field by field into PaymentResultDto by Gson.
                    Gson().fromJson(json, PaymentResultDto::class.java).also { result ->
                        Log.d("DEBUG_ORDER", "支付结果解析 - type=${result.type}, paymentUrl=${result.paymentUrl}")
                    }
                }
                else -> {
                    Log.e("ShopRepository", "未知的支付返回格式: $json")
                    throw RuntimeException("未知的支付返回格式")
                }
            }
        } catch (e: HttpException) {
            val body = e.response()?.errorBody()?.string()
            Log.e("ShopRepository", "提交支付HTTP错误 ${e.code()}: $body", e)
            // Only the HTTP status reaches the caller; the error body is logged but not parsed.
            throw RuntimeException("支付请求失败(${e.code()})")
        } catch (e: Exception) {
            // RuntimeExceptions, including those thrown above and Gson parse errors, pass through
            // unchanged; only checked exceptions such as I/O failures are wrapped with the
            // prefixed message.
            if (e is RuntimeException) throw e
            Log.e("ShopRepository", "提交支付异常: ${e.message}", e)
            throw RuntimeException("支付失败: ${e.message}")
        }
    }
}
