/*
 * Fetches the panel's statistics as a list of Long values and gives up after ten seconds. Failures
 * and timeouts are logged as warnings and yield null instead of throwing.
 */
package com.github.kr328.clash.ui.auth

import android.util.Log
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

internal class StatFetch :
    suspend (CoroutineScope) -> ApiResponse<List<Long>>? {
    // Yields null when the request fails or times out.
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<List<Long>>? {
        return try {
            // A timeout surfaces as TimeoutCancellationException, which the Exception catch turns
            // into null.
            withTimeout(10_000L) {
                NetworkModule.panelApi.getStat()
            }
        } catch (error: Exception) {
            Log.w("LoginActivity", "getStat失败: ${error.message}")
            null
        }
    }
}
