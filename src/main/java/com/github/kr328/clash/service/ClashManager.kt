/*
 * Serves IClashManager by forwarding each call to the Clash engine object, with ProviderList
 * wrapping the provider query. healthCheck and updateProvider suspend and run their engine call on
 * Dispatchers.IO, while the other calls run on the caller's thread. Log forwarding registers at
 * most one listener, held in companion state shared by every ClashManager instance.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.ILogObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClashManager : IClashManager {
    override fun queryTunnelState(): TunnelState {
        return Clash.queryTunnelState()
    }

    override fun queryTrafficTotal(): Long {
        return Clash.queryTrafficTotal()
    }

    override fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> {
        return Clash.queryGroupNames(excludeNotSelectable)
    }

    override fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        return Clash.queryGroup(name, proxySort)
    }

    override fun queryProviders(): ProviderList {
        return ProviderList(Clash.queryProviders())
    }

    override fun patchSelector(group: String, name: String): Boolean {
        return Clash.patchSelector(group, name)
    }

    override suspend fun healthCheck(group: String) {
        withContext(Dispatchers.IO) { Clash.healthCheck(group) }
    }

    override suspend fun updateProvider(type: Provider.Type, name: String) {
        withContext(Dispatchers.IO) { Clash.updateProvider(type, name) }
    }

    override fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride {
        return Clash.queryOverride(slot)
    }

    override fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) {
        Clash.patchOverride(slot, configuration)
    }

    override fun clearOverride(slot: Clash.OverrideSlot) {
        Clash.clearOverride(slot)
    }

    override fun setLogObserver(observer: ILogObserver?) {
        // Locks on the companion, so a swap made through any instance finishes before another
        // starts. The old lambda is removed before the new one is added, and a null observer only
        // removes.
        synchronized(ClashManager) {
            logListener?.let(Clash::removeLogListener)
            // Wraps the observer in a new lambda; keeping that exact reference is what lets the
            // later removeLogListener find it.
            logListener = observer?.let { o -> { log: LogMessage -> o.newItem(log) } }
            logListener?.let(Clash::addLogListener)
        }
    }

    companion object {
        private var logListener: ((LogMessage) -> Unit)? = null
    }
}
