/*
 * Shows the settings menu and opens the matching settings screen for each request, one request at
 * a time, for as long as the activity's scope is active.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.SettingsDesign
import kotlinx.coroutines.isActive

class SettingsActivity : BaseActivity<SettingsDesign>() {
    override suspend fun main() {
        val design = SettingsDesign(this)

        setContentDesign(design)

        while (isActive) {
            // receive suspends until the next request; each branch starts an explicit intent for a
            // screen inside the app's own package.
            when (design.requests.receive()) {
                SettingsDesign.Request.StartApp ->
                    startActivity(AppSettingsActivity::class.intent)
                SettingsDesign.Request.StartNetwork ->
                    startActivity(NetworkSettingsActivity::class.intent)
                SettingsDesign.Request.StartOverride ->
                    startActivity(OverrideSettingsActivity::class.intent)
                SettingsDesign.Request.StartMetaFeature ->
                    startActivity(MetaFeatureSettingsActivity::class.intent)
            }
        }
    }
}
