package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

/** 支付结果 */
data class PaymentResultDto(
    val type: String,
    @SerializedName("payment_url") val paymentUrl: String?,
    @SerializedName("redirect_url") val redirectUrl: String?,
    @SerializedName("qr_code") val qrCode: String?,
    val status: Int?,
    val message: String?
)
