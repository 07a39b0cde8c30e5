/*
 * Treats profiles as ready only when at least one profile exists and one is active, logging the
 * count and the active name.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.service.remote.IProfileManager

/**
 * 检查配置是否已就绪
 */
internal class RefreshUserInfoProfilesReadyCheck : suspend (IProfileManager) -> Boolean {
    override suspend fun invoke(manager: IProfileManager): Boolean {
        val allProfiles = manager.queryAll()
        val hasProfiles = allProfiles.isNotEmpty()
        val activeProfile = manager.queryActive()

        Log.d("MainActivity", "📊 配置总数: ${allProfiles.size}")
        Log.d("MainActivity", "⭐ 活动配置: ${activeProfile?.name}")

        // An empty profile list gives false even if an active profile is reported.
        return hasProfiles && activeProfile != null
    }
}
