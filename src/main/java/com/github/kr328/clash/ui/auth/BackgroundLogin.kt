/*
 * Runs the activity's fetchPanelInfo as a suspend function object that takes a CoroutineScope,
 * logging the start, the end and any exception instead of rethrowing it.
 */
package com.github.kr328.clash.ui.auth

import android.util.Log
import kotlinx.coroutines.CoroutineScope

/**
 * Background: retrieve user panel information
 */
private suspend fun LoginActivity.refreshPanelInfo() {
    try {
        Log.d("LoginActivity", "🔄 后台开始拉取用户信息...")
        fetchPanelInfo()
        Log.d("LoginActivity", "✅ 后台信息拉取完成")
    } catch (e: Exception) {
        Log.e("LoginActivity", "❌ 后台信息拉取失败: ${e.message}", e)
    }
}

internal class BackgroundLogin(
    private val activity: LoginActivity,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused, so the work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.refreshPanelInfo()
    }
}
