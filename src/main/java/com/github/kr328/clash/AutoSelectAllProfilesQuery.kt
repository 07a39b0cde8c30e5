/*
 * A suspend function object handing back the profile list from the manager's queryAll, unchanged.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class AutoSelectAllProfilesQuery :
    suspend (IProfileManager) -> List<Profile> {
    override suspend fun invoke(manager: IProfileManager): List<Profile> {
        return manager.queryAll()
    }
}
