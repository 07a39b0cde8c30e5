package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

/** 套餐（服务器返回的原始数据） */
data class PlanDto(
    val id: Int,
    val name: String,
    val type: Int?,
    @SerializedName("transfer_enable") val transferEnable: Double,
    @SerializedName("month_price") val monthPrice: Double?,
    @SerializedName("quarter_price") val quarterPrice: Double?,
    @SerializedName("half_year_price") val halfYearPrice: Double?,
    @SerializedName("year_price") val yearPrice: Double?,
    @SerializedName("onetime_price") val onetimePrice: Double?,
    @SerializedName("reset_price") val resetPrice: Double?,
    @SerializedName("reset_traffic_method") val resetTrafficMethod: Int?,
    val features: String?,
    val speeds: Int?,
    val show: Int?,
    val renew: Int?,
    val content: String?,
    val sort: Int?
)
