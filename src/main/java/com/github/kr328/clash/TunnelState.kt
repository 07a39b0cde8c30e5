package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

/**
 * 隧道状态查询扩展函数
 */
fun IClashManager.tunnelState(): TunnelState {
    // Passes the manager's tunnel state through unchanged, with no caching.
    return queryTunnelState()
}

/**
 * Switches the mode the main screen's mode card shows between rule and global, through the
 * session override (which the tunnel state follows).
 */
fun IClashManager.toggleMode() {
    val override = queryOverride(Clash.OverrideSlot.Session)
    override.mode = if (queryTunnelState().mode == TunnelState.Mode.Global) {
        TunnelState.Mode.Rule
    } else {
        TunnelState.Mode.Global
    }
    patchOverride(Clash.OverrideSlot.Session, override)
}
