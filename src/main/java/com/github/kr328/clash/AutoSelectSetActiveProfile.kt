/*
 * A suspend function object that makes the profile given at construction the manager's active one
 * when invoked.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class AutoSelectSetActiveProfile(
    private val firstProfile: Profile,
) : suspend (IProfileManager) -> Unit {
    override suspend fun invoke(manager: IProfileManager) {
        manager.setActive(firstProfile)
    }
}
