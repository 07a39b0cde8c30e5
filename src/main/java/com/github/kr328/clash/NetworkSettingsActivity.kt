package com.github.kr328.clash

import com.github.kr328.clash.design.NetworkSettingsDesign
import com.github.kr328.clash.design.store.UiStore

/** The VPN switch: whether connecting starts TunService or ClashService (util/Clash.kt). */
class NetworkSettingsActivity : BaseActivity<NetworkSettingsDesign>() {
    override suspend fun main() {
        setContentDesign(NetworkSettingsDesign(this, UiStore(this)))
    }
}
