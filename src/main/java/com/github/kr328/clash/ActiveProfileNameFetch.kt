/*
 * Reads the active profile from the profile manager and shows its name on the main design, passing
 * null when none is active; the extension runs this against a given design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.remote.IProfileManager

internal class ActiveProfileNameFetch(
    private val design: MainDesign,
) : suspend (IProfileManager) -> Unit {
    override suspend fun invoke(manager: IProfileManager) {
        val active = manager.queryActive()
        design.setProfileName(active?.name)
    }
}

suspend fun MainDesign.fetch(manager: IProfileManager) {
    ActiveProfileNameFetch(this).invoke(manager)
}
