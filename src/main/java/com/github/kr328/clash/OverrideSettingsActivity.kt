/*
 * Edits the session override: it is queried once and handed to the design, which changes it in
 * place, and it is sent back whole on each Save request until the screen is destroyed.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.OverrideSettingsDesign
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive

class OverrideSettingsActivity : BaseActivity<OverrideSettingsDesign>() {
    override suspend fun main() {
        val configuration = withClash { queryOverride(Clash.OverrideSlot.Session) }
        val design = OverrideSettingsDesign(this, configuration)

        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                OverrideSettingsDesign.Request.Save ->
                    withClash { patchOverride(Clash.OverrideSlot.Session, configuration) }
            }
        }
    }
}
