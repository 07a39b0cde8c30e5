/*
 * Delegates to RemoteConfigManager to read the active API base URL and to reset domain selection.
 */
package com.github.kr328.clash.config

object AppConfig {

    /**
     * 获取当前基础URL（同步）
     */
    val currentBaseUrl: String
        get() = RemoteConfigManager.getCurrentApiDomainSync()

    /**
     * 重置到第一个域名
     */
    fun resetToFirstDomain() {
        RemoteConfigManager.resetToFirstDomain()
    }
}
