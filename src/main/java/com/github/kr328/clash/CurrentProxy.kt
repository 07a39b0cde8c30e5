/*
 * Finds the proxy group the main screen should report and returns that group's currently selected
 * proxy, or null when no group fits.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

/**
 * 当前代理提取扩展函数
 *
 * 功能：
 * - 根据当前模式选择代理组
 * - Global 模式返回 "GLOBAL" 组
 * - 其他模式返回第一个非 GLOBAL/DIRECT/REJECT 的代理组
 */
fun IClashManager.currentProxy(): String? {
    val mode = queryOverride(Clash.OverrideSlot.Session).mode
    val group = queryProxyGroupNames(false)
        .let { names ->
            if (mode == TunnelState.Mode.Global) {
                "GLOBAL"
            } else {
                // Example: in Rule mode, the names [GLOBAL, Proxy, Auto] filter to [Proxy, Auto],
                // so Proxy is used; if every name is filtered out, the function returns null.
                names
                    .filterNot { name ->
                        "GLOBAL".equals(name, ignoreCase = true) ||
                        "DIRECT".equals(name, ignoreCase = true) ||
                        "REJECT".equals(name, ignoreCase = true)
                    }
                    .firstOrNull()
            }
        }
        ?: return null

    return queryProxyGroup(group, ProxySort.Default).now
}
