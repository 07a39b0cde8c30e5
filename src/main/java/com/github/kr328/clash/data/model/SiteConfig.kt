package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

/**
 * 站点配置模型
 */
data class SiteConfig(
    @SerializedName("site_name")
    val siteName: String? = null,
    
    @SerializedName("site_url")
    val siteUrl: String? = null,
    
    @SerializedName("logo")
    val logo: String? = null,
    
    @SerializedName("favicon")
    val favicon: String? = null,
    
    @SerializedName("announce")
    val announce: String? = null,
    
    @SerializedName("tos_url")
    val tosUrl: String? = null
)
