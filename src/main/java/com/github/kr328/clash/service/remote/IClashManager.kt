/*
 * Groups the engine's surface into plain queries and a selector change that returns a Boolean. It
 * also holds two suspending operations and a query, patch and clear set for each override slot.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState

/** The running proxy engine, as the screens see it (see core.Clash). */
interface IClashManager {
    fun queryTunnelState(): TunnelState
    fun queryTrafficTotal(): Long
    fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup
    fun queryProviders(): ProviderList

    fun patchSelector(group: String, name: String): Boolean

    /**
     * These two suspend, so callers run them from a coroutine. The other members are plain calls.
     */
    suspend fun healthCheck(group: String)
    suspend fun updateProvider(type: Provider.Type, name: String)

    /**
     * Each override call names the slot it reads, patches or clears.
     */
    fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
    fun clearOverride(slot: Clash.OverrideSlot)

    /** Delivers each new engine log message to [observer]; null stops delivery. */
    fun setLogObserver(observer: ILogObserver?)
}
