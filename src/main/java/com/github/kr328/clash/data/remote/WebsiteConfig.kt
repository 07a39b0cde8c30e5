package com.github.kr328.clash.data.remote

/**
 * 网站配置模型
 * 用于从服务器获取应用配置和分发信息
 */
data class WebsiteConfig(
    val app_name: String?,
    val app_description: String?,
    val app_url: String?,
    val register_disable: Boolean?,
    val is_email_verify: Boolean?,
    val is_invite_force: Boolean?,
    val email_whitelist_enable: Boolean?,
    val email_whitelist_suffix: List<String>?,
    val email_gmail_limit_enable: Boolean?,
    val stop_register: Boolean?,
    val windows_version: String?,
    val windows_download_url: String?
)
