/*
 * Manages subscription profiles on the IO dispatcher. The cleanup function works inside
 * withProfile, whose receiver supplies queryAll and delete: it lists all profiles, filters them,
 * deletes each match, then queries again to count the removals. The update function runs an
 * UpdateOrCreateSubscriptionTask instance as the withContext block. The URL check is a standalone
 * guard.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.net.Uri
import android.util.Log
import com.github.kr328.clash.service.model.Profile
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SubscriptionImporter {
    private const val TAG = "SubscriptionImporter"

    /**
     * Clear all panel subscriptions
     */
    suspend fun clearPanelProfiles(context: Context): Int =
        withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "🧹 开始清理面板订阅配置...")

                // The Int returned by clearPanelProfiles is the last expression of this
                // withProfile block.
                withProfile {
                    val allProfiles = queryAll()
                    Log.d(TAG, "📋 当前共有 ${allProfiles.size} 个配置")

                    // 找出要删除的订阅配置（通过名称或 URL 识别）
                    val profilesToDelete =
                        allProfiles.filter { profile ->
                            val isPanelConfig =
                                profile.name.startsWith("Panel-", ignoreCase = true)
                            val isSubscription = profile.type == Profile.Type.Url

                            Log.d(
                                TAG,
                                "检查配置: ${profile.name}, type=${profile.type}, source=${profile.source}",
                            )

                            // A profile matches if its name starts with "Panel-" in any letter
                            // case, or if it is of type Url with a non-empty source, so a Url
                            // profile named "Home" that has a source is also removed.
                            isPanelConfig || (isSubscription && !profile.source.isNullOrEmpty())
                        }

                    Log.d(TAG, "🎯 找到 ${profilesToDelete.size} 个订阅配置需要删除")

                    // 删除找到的配置
                    profilesToDelete.forEach { profile ->
                        try {
                            Log.d(TAG, "🗑️ 删除订阅配置: ${profile.name} (${profile.uuid})")
                            Log.d(TAG, "   └─ type: ${profile.type}, source: ${profile.source}")
                            delete(profile.uuid)
                            Log.d(TAG, "   ✅ 删除成功")
                        } catch (e: Exception) {
                            Log.w(TAG, "⚠️ 删除配置失败: ${profile.uuid}", e)
                        }
                    }

                    val remainingProfiles = queryAll()
                    Log.d(TAG, "✅ 清理完成，剩余配置数: ${remainingProfiles.size}")
                    // The count comes from a second query, not from the delete calls that
                    // succeeded: 5 profiles before and 3 after gives 2, even if one delete threw.
                    allProfiles.size - remainingProfiles.size
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ 清理面板配置失败", e)
                // The error is logged, then rethrown to the caller.
                throw e
            }
        }

    /**
     * 更新现有订阅或创建新订阅
     */
    suspend fun updateOrCreateSubscription(
        context: Context,
        subscribeUrl: String,
    ): UUID? =
        withContext(
            Dispatchers.IO,
            UpdateOrCreateSubscriptionTask(subscribeUrl),
        )

    fun isValidSubscribeUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return false
        }
        return try {
            val uri = Uri.parse(url)
            (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
        } catch (_: Exception) {
            false
        }
    }
}
