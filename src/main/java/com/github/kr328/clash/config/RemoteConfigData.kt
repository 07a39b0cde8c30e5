package com.github.kr328.clash.config

import com.google.gson.annotations.SerializedName

/**
 * 远程配置数据结构
 */
data class RemoteConfigData(
    @SerializedName("url")
    val urls: List<String>
)
