/*
 * Reports whether the profile manager knows a profile with the UUID currently held in the shared
 * reference.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * 检查指定 UUID 的配置是否存在
 */
internal class RefreshUserInfoProfileExistsCheck(
    private val profileUuid: AtomicReference<UUID?>
) : suspend (IProfileManager) -> Boolean {
    override suspend fun invoke(manager: IProfileManager): Boolean {
        // The reference must be filled before this runs; a null UUID throws at !!.
        return manager.queryByUUID(profileUuid.get()!!) != null
    }
}
