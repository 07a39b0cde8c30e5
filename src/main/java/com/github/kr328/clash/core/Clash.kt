/*
 * Wraps the single engine instance and translates between its raw strings and the app's models:
 * tunnel mode, proxy and group types, provider kinds and log levels. The mode override comes from
 * two slots, with the session one winning when set, and the chosen mode is pushed to the engine at
 * init, after each load and after each patch. Override reads and writes are synchronized, and log
 * messages fan out to listeners kept in a copy-on-write list.
 */
package com.github.kr328.clash.core

import com.github.kr328.clash.common.Global
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.stub.engine.Engine
import com.google.gson.Gson
import java.io.File
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The proxy engine of this process (the engine itself is the stand-in in stubs/). The session
 * override lives while the process does; the persist override is kept in the app's files.
 */
object Clash {
    enum class OverrideSlot {
        Persist, Session
    }

    private val engine = Engine()
    private val gson = Gson()
    /**
     * Copy-on-write lets listeners be added or removed from any thread while a message is being
     * delivered.
     */
    private val logListeners = CopyOnWriteArrayList<(LogMessage) -> Unit>()

    private var sessionOverride = ConfigurationOverride()
    /**
     * Null until persist() first reads the file or patchOverride sets it; after that the cached
     * value is used.
     */
    private var persistOverride: ConfigurationOverride? = null

    init {
        // Registered once; each engine message is mapped to a LogMessage stamped with its arrival
        // time and passed to every listener.
        engine.addLogListener { level, message ->
            val log = LogMessage(
                when (level) {
                    Engine.Level.Debug -> LogMessage.Level.Debug
                    Engine.Level.Info -> LogMessage.Level.Info
                    Engine.Level.Warning -> LogMessage.Level.Warning
                    Engine.Level.Error -> LogMessage.Level.Error
                },
                Date(),
                message
            )
            logListeners.forEach { it(log) }
        }
        // Passes any mode saved in override.json to the engine before the first load.
        applyOverride()
    }

    val loaded: Boolean
        get() = engine.loaded

    /** Loads the configuration saved in a profile's directory (config.yaml). */
    fun load(dir: File) {
        engine.load(File(dir, CONFIG_FILE), dir)
        // Reapplied so the override mode is set again for the newly loaded configuration.
        applyOverride()
    }

    fun reset() {
        engine.reset()
    }

    /** Throws when [text] is no configuration the engine can load. */
    fun validate(text: String) {
        engine.validate(text)
    }

    fun queryTunnelState(): TunnelState {
        // An engine mode matching no TunnelState.Mode name reports Rule.
        return TunnelState(modeOf(engine.mode) ?: TunnelState.Mode.Rule)
    }

    fun queryTrafficTotal(): Long {
        return engine.uploadTotal + engine.downloadTotal
    }

    fun queryGroupNames(excludeNotSelectable: Boolean): List<String> {
        return engine.groupNames(excludeNotSelectable)
    }

    fun queryGroup(name: String, sort: ProxySort): ProxyGroup {
        // An unknown group name yields an Unknown-type group with no proxies and an empty
        // selection, instead of throwing.
        val group = engine.group(name) ?: return ProxyGroup(Proxy.Type.Unknown, emptyList(), "")
        val proxies = group.proxies.map {
            // The engine's proxy name fills both the name and the title fields.
            Proxy(it.name, it.name, it.subtitle, typeOf(it.type), it.delay)
        }
        val sorted = when (sort) {
            ProxySort.Default -> proxies
            ProxySort.Title -> proxies.sortedBy { it.title }
            // Delays of zero or below sort last, e.g. delays 0, 120, 45 come out as 45, 120, 0.
            ProxySort.Delay -> proxies.sortedBy { if (it.delay > 0) it.delay else Int.MAX_VALUE }
        }
        return ProxyGroup(typeOf(group.type), sorted, group.now)
    }

    fun patchSelector(group: String, name: String): Boolean {
        return engine.select(group, name)
    }

    fun healthCheck(group: String) {
        engine.healthCheck(group)
    }

    fun queryProviders(): List<Provider> {
        // Vehicle strings other than http, inline and file become Compatible; the rule flag alone
        // decides Rule or Proxy.
        return engine.providers().map {
            Provider(
                it.name,
                if (it.rule) Provider.Type.Rule else Provider.Type.Proxy,
                when (it.vehicle) {
                    "http" -> Provider.VehicleType.HTTP
                    "inline" -> Provider.VehicleType.Inline
                    "file" -> Provider.VehicleType.File
                    else -> Provider.VehicleType.Compatible
                },
                it.updatedAt
            )
        }
    }

    fun updateProvider(type: Provider.Type, name: String) {
        // The engine takes a flag, so every type other than Rule updates a proxy provider.
        engine.updateProvider(type == Provider.Type.Rule, name)
    }

    @Synchronized
    fun queryOverride(slot: OverrideSlot): ConfigurationOverride {
        // The JSON round trip hands back a separate copy, so callers can edit the result without
        // changing the stored override.
        return when (slot) {
            OverrideSlot.Session -> sessionOverride
            OverrideSlot.Persist -> persist()
        }.let { gson.fromJson(gson.toJson(it), ConfigurationOverride::class.java) }
    }

    @Synchronized
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        // A session patch only replaces the in-memory value; a persist patch also rewrites
        // override.json, and if that write throws, the cache has already changed but the mode is
        // not reapplied.
        when (slot) {
            OverrideSlot.Session -> sessionOverride = configuration
            OverrideSlot.Persist -> {
                persistOverride = configuration
                persistFile().writeText(gson.toJson(configuration))
            }
        }
        applyOverride()
    }

    @Synchronized
    fun clearOverride(slot: OverrideSlot) {
        // Clearing stores an empty override, which for Persist rewrites the file rather than
        // deleting it.
        patchOverride(slot, ConfigurationOverride())
    }

    fun addLogListener(listener: (LogMessage) -> Unit) {
        logListeners.add(listener)
    }

    fun removeLogListener(listener: (LogMessage) -> Unit) {
        logListeners.remove(listener)
    }

    @Synchronized
    private fun applyOverride() {
        // If the session mode is null the persisted one is used; with neither, the engine receives
        // null, and a set mode is sent as its lowercase enum name.
        val mode = sessionOverride.mode ?: persist().mode
        engine.setOverrideMode(mode?.name?.lowercase())
    }

    private fun persist(): ConfigurationOverride {
        // Cached after the first read, so later changes to the file made outside patchOverride are
        // not seen.
        persistOverride?.let { return it }
        // A missing, unreadable or malformed file falls back to an empty override, as does an
        // empty file for which fromJson returns null.
        val loaded = try {
            persistFile().takeIf(File::exists)
                ?.let { gson.fromJson(it.readText(), ConfigurationOverride::class.java) }
        } catch (e: Exception) {
            null
        } ?: ConfigurationOverride()
        persistOverride = loaded
        return loaded
    }

    private fun persistFile(): File = File(Global.application.filesDir, "override.json")

    private fun modeOf(value: String): TunnelState.Mode? {
        return TunnelState.Mode.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }

    private fun typeOf(value: String): Proxy.Type {
        // Lowercased first, so "URL-Test" and "url-test" both give URLTest; any unlisted string is
        // Unknown.
        return when (value.lowercase()) {
            "direct" -> Proxy.Type.Direct
            "reject" -> Proxy.Type.Reject
            "reject-drop" -> Proxy.Type.RejectDrop
            "compatible" -> Proxy.Type.Compatible
            "pass" -> Proxy.Type.Pass
            "ss" -> Proxy.Type.Shadowsocks
            "ssr" -> Proxy.Type.ShadowsocksR
            "snell" -> Proxy.Type.Snell
            "socks5" -> Proxy.Type.Socks5
            "http" -> Proxy.Type.Http
            "vmess" -> Proxy.Type.Vmess
            "vless" -> Proxy.Type.Vless
            "trojan" -> Proxy.Type.Trojan
            "hysteria" -> Proxy.Type.Hysteria
            "hysteria2" -> Proxy.Type.Hysteria2
            "tuic" -> Proxy.Type.Tuic
            "wireguard" -> Proxy.Type.WireGuard
            "ssh" -> Proxy.Type.Ssh
            "anytls" -> Proxy.Type.AnyTLS
            "relay" -> Proxy.Type.Relay
            "select" -> Proxy.Type.Selector
            "fallback" -> Proxy.Type.Fallback
            "url-test" -> Proxy.Type.URLTest
            "load-balance" -> Proxy.Type.LoadBalance
            else -> Proxy.Type.Unknown
        }
    }

    /**
     * File name inside each profile directory that load reads.
     */
    const val CONFIG_FILE = "config.yaml"
}
