/*
 * Looks up a profile by UUID; returns its name, or null if none matches.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/**
 * 配置文件名称获取扩展函数
 */
suspend fun IProfileManager.profileName(uuid: UUID): String? {
    return queryByUUID(uuid)?.name
}
