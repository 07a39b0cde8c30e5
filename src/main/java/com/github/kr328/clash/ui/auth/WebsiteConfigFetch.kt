/*
 * Loads the website configuration from the auth API within ten seconds. When the call throws or
 * runs out of time, a warning is logged and null is returned, so callers test for null rather than
 * catching.
 */
package com.github.kr328.clash.ui.auth

import android.util.Log
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.WebsiteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

internal class WebsiteConfigFetch :
    suspend (CoroutineScope) -> ApiResponse<WebsiteConfig>? {
    // Yields null when the request fails or times out.
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<WebsiteConfig>? {
        return try {
            withTimeout(10_000L) {
                NetworkModule.authApi.getWebsiteConfig()
            }
        } catch (error: Exception) {
            // Uses the LoginActivity tag, as the plan and statistics fetches do, so one logcat
            // filter shows all three.
            Log.w("LoginActivity", "getWebsiteConfig失败: ${error.message}")
            null
        }
    }
}
