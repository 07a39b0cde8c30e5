/*
 * Settings screen whose whole work is to show the app settings design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.AppSettingsDesign

class AppSettingsActivity : BaseActivity<AppSettingsDesign>() {
    override suspend fun main() {
        setContentDesign(AppSettingsDesign(this))
    }
}
