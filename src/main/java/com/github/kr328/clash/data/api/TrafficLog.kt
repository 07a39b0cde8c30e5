package com.github.kr328.clash.data.api

import com.google.gson.annotations.SerializedName

/**
 * 流量日志数据模型
 * 对应 /api/v1/user/stat/getTrafficLog 接口返回的单条数据
 */
data class TrafficLog(
    @SerializedName("record_at") val recordAt: Long, // 时间戳
    @SerializedName("record_type") val recordType: String?, // 记录类型
    @SerializedName("u") val upload: Long, // 上传流量
    @SerializedName("d") val download: Long, // 下载流量
    @SerializedName("server_rate") val serverRate: Double? // 流量倍率
)
