package com.github.kr328.clash.util

import android.net.Uri
import android.util.Log
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

/**
 * Updates or creates the subscription profile in the background.
 *
 * Steps:
 * 1. Queries an existing profile (name starting with "Panel-", or a URL profile with a source)
 * 2. If it exists: checks whether the URL changed
 *    - URL same: forces an update to download the latest subscription content
 *    - URL different: deletes the old profile and creates a new one
 * 3. If it does not exist: creates a new profile
 * 4. Makes sure the active profile is set
 *
 * All profile operations run inside withProfile.
 */
internal class UpdateOrCreateSubscriptionTask(
    private val subscribeUrl: String
) : suspend (CoroutineScope) -> UUID? {
    override suspend fun invoke(scope: CoroutineScope): UUID? {
        return try {
            Log.d("SubscriptionImporter", "🔄 开始更新订阅配置...")
            if (subscribeUrl.isNotBlank() && SubscriptionImporter.isValidSubscribeUrl(subscribeUrl)) {
                withProfile {
                    val existingProfile = queryAll().firstOrNull {
                        it.name.startsWith("Panel-", ignoreCase = true) ||
                        (it.type == Profile.Type.Url && !it.source.isNullOrEmpty())
                    }

                    if (existingProfile == null) {
                        // No existing profile: create new one
                        Log.d("SubscriptionImporter", "📝 没有找到现有配置,创建新配置...")

                        // Use token prefix as profile name
                        val profileName = try {
                            val uri = Uri.parse(subscribeUrl)
                            val token = uri.getQueryParameter("token")
                            if (!token.isNullOrEmpty()) {
                                "Panel-${token.take(8)}"
                            } else {
                                "Panel-${System.currentTimeMillis() % 10000}"
                            }
                        } catch (e: Exception) {
                            "Panel-${System.currentTimeMillis() % 10000}"
                        }

                        create(Profile.Type.Url, profileName, subscribeUrl).also { newUuid ->
                            Log.d("SubscriptionImporter", "✅ 配置创建成功: $newUuid")

                            // Trigger subscription download
                            commit(newUuid, null)
                            Log.d("SubscriptionImporter", "⬇️ 订阅下载完成")

                            // Set as active profile
                            val newProfile = queryByUUID(newUuid)
                            if (newProfile != null) {
                                setActive(newProfile)
                                Log.d("SubscriptionImporter", "⭐ 已设置为活动配置")
                            }
                        }
                    } else {
                        val existingUuid = existingProfile.uuid
                        Log.d("SubscriptionImporter", "📝 找到现有配置: ${existingProfile.name} ($existingUuid)")
                        Log.d("SubscriptionImporter", "   当前URL: ${existingProfile.source?.take(50)}")
                        Log.d("SubscriptionImporter", "   最新URL: ${subscribeUrl.take(50)}")

                        if (existingProfile.source == subscribeUrl) {
                            // URL unchanged: force update subscription content
                            Log.d("SubscriptionImporter", "🔄 订阅URL未变更,强制刷新订阅内容...")

                            // 1. 下载最新配置文件
                            update(existingUuid)
                            Log.d("SubscriptionImporter", "✅ 步骤1完成: 订阅内容已下载")

                            // 2. 如果当前是活动配置,重新加载到 Clash 核心;否则设为活动配置
                            val activeProfile = queryActive()
                            if (activeProfile?.uuid == existingUuid) {
                                Log.d("SubscriptionImporter", "🔄 步骤2&3: 触发Clash核心重载配置...")
                                val profileToReload = queryByUUID(existingUuid)
                                if (profileToReload != null) {
                                    setActive(profileToReload)
                                    Log.d("SubscriptionImporter", "✅ Clash核心配置已重载")
                                }
                            } else {
                                setActive(existingProfile)
                                Log.d("SubscriptionImporter", "⭐ 已设置为活动配置")
                            }
                            existingUuid
                        } else {
                            // URL changed: delete old and create new
                            Log.d("SubscriptionImporter", "🔄 订阅URL已变更,需要更新...")
                            val profileName = existingProfile.name
                            val wasActive = queryActive()?.uuid == existingUuid

                            // Delete old profile
                            Log.d("SubscriptionImporter", "🗑️ 删除旧配置...")
                            delete(existingUuid)

                            // Create new profile with same name
                            Log.d("SubscriptionImporter", "➕ 创建新配置...")
                            val newUuid = create(Profile.Type.Url, profileName, subscribeUrl)
                            Log.d("SubscriptionImporter", "✅ 新配置创建成功: $newUuid")

                            // Trigger download
                            Log.d("SubscriptionImporter", "⬇️ 触发订阅下载...")
                            commit(newUuid, null)
                            Log.d("SubscriptionImporter", "✅ 订阅下载完成")

                            // Restore active status if old profile was active
                            if (wasActive) {
                                val newProfile = queryByUUID(newUuid)
                                if (newProfile != null) {
                                    setActive(newProfile)
                                    Log.d("SubscriptionImporter", "⭐ 已设置为活动配置")
                                }
                            }

                            newUuid
                        }
                    }
                }
            } else {
                Log.e("SubscriptionImporter", "❌ 订阅URL无效")
                null
            }
        } catch (e: Exception) {
            Log.e("SubscriptionImporter", "❌ 更新订阅失败: ${e.message}", e)
            null
        }
    }
}
