package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

/**
 * 隧道状态查询扩展函数
 */
fun IClashManager.tunnelState(): TunnelState {
    // Passes the manager's tunnel state through unchanged, with no caching.
    return queryTunnelState()
}
