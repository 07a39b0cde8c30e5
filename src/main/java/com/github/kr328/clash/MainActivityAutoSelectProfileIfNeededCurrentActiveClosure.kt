package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class MainActivityAutoSelectProfileIfNeededCurrentActiveClosure :
    suspend (IProfileManager) -> Profile? {
    override suspend fun invoke(manager: IProfileManager): Profile? {
        return manager.queryActive()
    }
}
