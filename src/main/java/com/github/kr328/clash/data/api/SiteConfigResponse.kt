/*
 * Wrapper whose data field holds the SiteConfig, or null when the reply lacks it.
 */
package com.github.kr328.clash.data.api

import com.google.gson.annotations.SerializedName

data class SiteConfigResponse(
    @SerializedName("data") val data: SiteConfig? // 套娃：包含在 data 字段中
)
