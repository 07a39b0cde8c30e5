/*
 * Fetches the shop's plan list as a suspend function object, limited to ten seconds. Any
 * exception, the timeout included, is logged under the LoginActivity tag and becomes a null
 * result.
 */
package com.github.kr328.clash.ui.auth

import android.util.Log
import com.github.kr328.clash.data.model.PlanDto
import com.github.kr328.clash.data.remote.ApiResponse
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

internal class PlansFetch :
    suspend (CoroutineScope) -> ApiResponse<List<PlanDto>>? {
    // Yields null when the request fails or times out.
    override suspend fun invoke(scope: CoroutineScope): ApiResponse<List<PlanDto>>? {
        return try {
            // On expiry withTimeout throws TimeoutCancellationException, an Exception subtype, so
            // the catch below also covers a slow reply.
            withTimeout(10_000L) {
                NetworkModule.shopApi.fetchPlans()
            }
        } catch (error: Exception) {
            Log.w("LoginActivity", "fetchPlans失败: ${error.message}")
            null
        }
    }
}
