/*
 * A suspend function object that returns the manager's active profile, or null when none is
 * active.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class AutoSelectActiveProfileQuery :
    suspend (IProfileManager) -> Profile? {
    override suspend fun invoke(manager: IProfileManager): Profile? {
        return manager.queryActive()
    }
}
