/*
 * Sets the activity's cachedSiteUrl by trying three sources in turn: the guest config endpoint,
 * then the user config endpoint, then a value derived from AppConfig.currentBaseUrl. Each endpoint
 * step prefers appUrl over siteUrl and returns from invoke on the first usable value. An exception
 * in either step is logged and falls through to the next step.
 */
package com.github.kr328.clash.ui.activity

import android.util.Log
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.CoroutineScope

internal class SiteUrlFetch(
    private val activity: InviteActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // 🎯 步骤1: 先尝试从guest接口获取
            Log.d("InviteActivity", "正在获取站点配置...")

            try {
                val response = NetworkModule.siteUrlApi.getGuestConfig()
                val data = response.data
                val appUrl = data?.appUrl
                Log.d("InviteActivity", "Guest接口响应: data=$data, appUrl=$appUrl")

                // 优先使用appUrl字段
                var guestSiteUrl = data?.appUrl ?: data?.siteUrl
                if (!guestSiteUrl.isNullOrEmpty()) {
                    // trimEnd strips every trailing slash, so a value ending in two slashes loses
                    // both.
                    activity.cachedSiteUrl = guestSiteUrl.trimEnd('/')
                    Log.d("InviteActivity", "✅ 从guest接口获取站点URL: ${activity.cachedSiteUrl}")
                    return // 成功获取,直接返回
                }

                Log.w("InviteActivity", "Guest接口返回空数据")
            } catch (e: Exception) {
                Log.e("InviteActivity", "guest接口异常: ${e.message}", e)
            }

            // 🎯 步骤2: 如果guest接口失败,尝试user接口
            try {
                val response = NetworkModule.siteUrlApi.getUserConfig()
                val data = response.data
                val appUrl = data?.appUrl
                Log.d("InviteActivity", "User接口响应: data=$data, appUrl=$appUrl")

                // 优先使用appUrl字段
                var userSiteUrl = data?.appUrl ?: data?.siteUrl
                if (!userSiteUrl.isNullOrEmpty()) {
                    activity.cachedSiteUrl = userSiteUrl.trimEnd('/')
                    Log.d("InviteActivity", "✅ 从user接口获取站点URL: ${activity.cachedSiteUrl}")
                    return // 成功获取,直接返回
                }

                Log.w("InviteActivity", "User接口返回空数据")
            } catch (e: Exception) {
                Log.e("InviteActivity", "user接口异常: ${e.message}", e)
            }

            // 🎯 步骤3: 如果两个接口都失败,降级方案:从当前的base URL推导
            val baseUrl = com.github.kr328.clash.config.AppConfig.currentBaseUrl
            // Reached only when neither endpoint gave a non-empty URL.
            activity.cachedSiteUrl = activity.deriveSiteUrl(baseUrl)
            Log.d("InviteActivity", "⚠️ 使用降级URL: ${activity.cachedSiteUrl} (从 $baseUrl 推导)")

        } catch (e: Exception) {
            // Only code outside the two inner try blocks can land here, such as reading the base
            // URL or deriveSiteUrl itself. The fallback repeats that same derivation.
            Log.e("InviteActivity", "获取站点URL失败", e)
            // 降级
            activity.cachedSiteUrl = activity.deriveSiteUrl(com.github.kr328.clash.config.AppConfig.currentBaseUrl)
        }
    }
}
