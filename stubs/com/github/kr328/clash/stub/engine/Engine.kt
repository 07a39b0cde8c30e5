/*
 * Stand-in for the native proxy engine behind core.Clash (the native library is not rebuilt).
 * It loads a profile's YAML (proxies, proxy-groups, proxy-providers, rule-providers, mode),
 * keeps the mode and the selections, and does what can be done for real on this machine:
 * a URL test times a TCP connect to each proxy's server:port, a provider update downloads the
 * provider's URL. It forwards no traffic, so its counters stay at what it saw (nothing).
 */
package com.github.kr328.clash.stub.engine

import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Engine {
    class Node(val name: String, val type: String, val server: String?, val port: Int?)

    class Group(val name: String, val type: String, val members: List<String>) {
        @Volatile
        var selected: String? = null
    }

    class ProviderEntry(
        val name: String,
        val rule: Boolean,
        val vehicle: String,
        val url: String?,
        val file: File?,
        val inline: List<Map<*, *>>,
    ) {
        @Volatile
        var nodes: List<Node> = emptyList()
    }

    enum class Level { Debug, Info, Warning, Error }

    fun interface LogListener {
        fun log(level: Level, message: String)
    }

    private val listeners = CopyOnWriteArrayList<LogListener>()

    @Volatile
    private var nodes: Map<String, Node> = emptyMap()

    @Volatile
    private var groups: LinkedHashMap<String, Group> = LinkedHashMap()

    @Volatile
    private var providers: List<ProviderEntry> = emptyList()

    @Volatile
    private var configuredMode: String = "rule"

    @Volatile
    var mode: String = "rule"
        private set

    private var overrideMode: String? = null

    /** Kept across reloads, so an updated profile keeps what the user chose. */
    private val selections = ConcurrentHashMap<String, String>()
    private val delays = ConcurrentHashMap<String, Int>()

    @Volatile
    var loaded: Boolean = false
        private set

    var uploadTotal: Long = 0
        private set
    var downloadTotal: Long = 0
        private set

    fun addLogListener(listener: LogListener) = listeners.add(listener)
    fun removeLogListener(listener: LogListener) = listeners.remove(listener)

    private fun log(level: Level, message: String) {
        listeners.forEach { it.log(level, message) }
    }

    /** Loads a configuration file; relative provider paths resolve against [home]. */
    @Synchronized
    fun load(config: File, home: File) {
        val root = parse(config.readText())

        val newNodes = LinkedHashMap<String, Node>()
        BUILTIN.forEach { (name, type) -> newNodes[name] = Node(name, type, null, null) }
        listOfMaps(root["proxies"]).forEach { p -> node(p)?.let { newNodes[it.name] = it } }

        val newProviders = mutableListOf<ProviderEntry>()
        mapOf(root["proxy-providers"]).forEach { (k, v) -> newProviders += provider(k.toString(), false, mapOf(v), home) }
        mapOf(root["rule-providers"]).forEach { (k, v) -> newProviders += provider(k.toString(), true, mapOf(v), home) }
        // Only proxy providers are read. Rule providers are kept for listing and updating, but
        // their rules are never loaded and this stub routes nothing by rules, unlike Clash, which
        // loads rule providers and matches traffic against them.
        newProviders.filter { !it.rule }.forEach { readProvider(it) }

        val newGroups = LinkedHashMap<String, Group>()
        listOfMaps(root["proxy-groups"]).forEach { g ->
            val name = g["name"]?.toString() ?: return@forEach
            val members = mutableListOf<String>()
            (g["proxies"] as? List<*>)?.forEach { members += it.toString() }
            (g["use"] as? List<*>)?.forEach { use ->
                newProviders.firstOrNull { !it.rule && it.name == use.toString() }?.nodes?.forEach {
                    newNodes.putIfAbsent(it.name, it)
                    members += it.name
                }
            }
            newGroups[name] = Group(name, g["type"]?.toString() ?: "select", members)
        }
        if ("GLOBAL" !in newGroups) {
            val all = newNodes.keys.filter { it !in BUILTIN.keys }
            // Groups first, so global mode starts on the profile's own first group.
            newGroups["GLOBAL"] = Group("GLOBAL", "select", newGroups.keys.toList() + all + listOf("DIRECT", "REJECT"))
        }

        newGroups.values.forEach { g ->
            val kept = selections[g.name]
            g.selected = if (kept != null && kept in g.members) kept else g.members.firstOrNull()
        }

        nodes = newNodes
        groups = newGroups
        providers = newProviders
        configuredMode = root["mode"]?.toString()?.lowercase() ?: "rule"
        mode = overrideMode ?: configuredMode
        loaded = true

        log(Level.Info, "Loaded ${config.path}: ${newNodes.size - BUILTIN.size} proxies, " +
                "${newGroups.size} groups, ${newProviders.size} providers, mode $mode")
    }

    @Synchronized
    fun reset() {
        nodes = emptyMap()
        groups = LinkedHashMap()
        providers = emptyList()
        loaded = false
        log(Level.Info, "Engine stopped")
    }

    /** Checks that [text] is a configuration the engine can load; throws with the reason. */
    fun validate(text: String) {
        val root = parse(text)
        val hasProxies = listOfMaps(root["proxies"]).isNotEmpty() || mapOf(root["proxy-providers"]).isNotEmpty()
        if (!hasProxies && listOfMaps(root["proxy-groups"]).isEmpty())
            throw IllegalArgumentException("configuration has no proxies")
    }

    /** The mode given by an override ("direct", "global", "rule"), or null for the profile's own. */
    fun setOverrideMode(value: String?) {
        overrideMode = value
        val newMode = value ?: configuredMode
        if (newMode != mode) {
            mode = newMode
            log(Level.Info, "Mode changed to $mode")
        }
    }

    /** Group names in configuration order, GLOBAL last; optionally only selectable ones. */
    fun groupNames(excludeNotSelectable: Boolean): List<String> {
        val all = groups.values.filter { !excludeNotSelectable || it.type == "select" }.map { it.name }
        return all.filter { it != "GLOBAL" } + all.filter { it == "GLOBAL" }
    }

    class ProxyInfo(val name: String, val type: String, val subtitle: String, val delay: Int)
    class GroupInfo(val type: String, val now: String, val proxies: List<ProxyInfo>)

    fun group(name: String): GroupInfo? {
        val g = groups[name] ?: return null
        val proxies = g.members.map { m ->
            val sub = groups[m]
            if (sub != null) {
                ProxyInfo(m, sub.type, now(sub), delayOf(m, 0))
            } else {
                val n = nodes[m]
                ProxyInfo(m, n?.type ?: "unknown",
                    if (n?.server != null) "${n.type} ${n.server}:${n.port}" else (n?.type ?: ""),
                    delayOf(m, 0))
            }
        }
        return GroupInfo(g.type, now(g), proxies)
    }

    private fun now(g: Group): String {
        return when (g.type) {
            "select" -> g.selected ?: ""
            "url-test" -> g.members.filter { (delays[it] ?: 0) > 0 }.minByOrNull { delays[it]!! }
                ?: g.members.firstOrNull() ?: ""
            "fallback" -> g.members.firstOrNull { (delays[it] ?: 0) >= 0 } ?: ""
            else -> g.members.firstOrNull() ?: ""
        }
    }

    private fun delayOf(name: String, depth: Int): Int {
        val g = groups[name]
        if (g == null || depth > 8) return delays[name] ?: 0
        return delayOf(now(g), depth + 1)
    }

    fun select(group: String, name: String): Boolean {
        val g = groups[group] ?: return false
        if (g.type != "select" || name !in g.members) return false
        g.selected = name
        selections[group] = name
        log(Level.Info, "[$group] selected $name")
        return true
    }

    /** URL test of a group: times a TCP connect to each member proxy's server (-1 = failed). */
    fun healthCheck(group: String) {
        val g = groups[group] ?: return
        val targets = LinkedHashSet<Node>()
        fun collect(name: String, depth: Int) {
            val sub = groups[name]
            if (sub != null && depth < 8) sub.members.forEach { collect(it, depth + 1) }
            else nodes[name]?.takeIf { it.server != null && it.port != null }?.let { targets += it }
        }
        g.members.forEach { collect(it, 0) }

        // The delay here is only the time to open a plain TCP connection to each server, one
        // thread per target. Clash's URL test instead sends an HTTP request through the proxy to a
        // test URL. So a server that accepts connections counts as alive here even if the proxy
        // itself would fail.
        targets.map { n ->
            Thread {
                val start = System.nanoTime()
                val delay = try {
                    Socket().use { it.connect(InetSocketAddress(n.server, n.port!!), TEST_TIMEOUT) }
                    ((System.nanoTime() - start) / 1_000_000).toInt().coerceAtLeast(1)
                } catch (e: Exception) {
                    -1
                }
                delays[n.name] = delay
                if (delay > 0) log(Level.Debug, "[$group] ${n.name}: ${delay}ms")
                else log(Level.Warning, "[$group] ${n.name}: test failed")
            }.apply { start() }
        }.forEach { it.join() }
    }

    class ProviderInfo(val name: String, val rule: Boolean, val vehicle: String, val updatedAt: Long)

    fun providers(): List<ProviderInfo> = providers.map {
        ProviderInfo(it.name, it.rule, it.vehicle, it.file?.takeIf(File::exists)?.lastModified() ?: 0)
    }

    /** Downloads a provider's URL into its file and, for a proxy provider, reloads its proxies. */
    fun updateProvider(rule: Boolean, name: String) {
        val p = providers.firstOrNull { it.rule == rule && it.name == name }
            ?: throw IllegalArgumentException("provider $name not found")
        if (p.url != null && p.file != null) {
            try {
                download(p.url, p.file)
            } catch (e: Exception) {
                log(Level.Error, "Provider $name update failed: ${e.message}")
                throw e
            }
        }
        if (!rule) {
            readProvider(p)
            val known = p.nodes.associateBy { it.name }
            synchronized(this) {
                nodes = nodes + known
            }
        }
        log(Level.Info, "Provider $name updated")
    }

    private fun provider(name: String, rule: Boolean, m: Map<*, *>, home: File): ProviderEntry {
        val vehicle = m["type"]?.toString()?.lowercase() ?: "file"
        val url = m["url"]?.toString()
        val path = m["path"]?.toString() ?: if (url != null) "providers/${if (rule) "rule" else "proxy"}/$name.yaml" else null
        val file = path?.let { File(it).let { f -> if (f.isAbsolute) f else File(home, it) } }
        return ProviderEntry(name, rule, vehicle, url, file, listOfMaps(m["payload"]))
    }

    private fun readProvider(p: ProviderEntry) {
        if (p.vehicle == "inline") {
            p.nodes = p.inline.mapNotNull(::node)
            return
        }
        val f = p.file ?: return
        if (!f.exists() && p.url != null) {
            try {
                download(p.url, f)
            } catch (e: Exception) {
                log(Level.Warning, "Provider ${p.name} download failed: ${e.message}")
            }
        }
        p.nodes = try {
            if (f.exists()) listOfMaps(parse(f.readText())["proxies"]).mapNotNull(::node) else emptyList()
        } catch (e: Exception) {
            log(Level.Warning, "Provider ${p.name} invalid: ${e.message}")
            emptyList()
        }
    }

    private fun download(url: String, file: File) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        try {
            if (conn.responseCode !in 200..299) throw java.io.IOException("HTTP ${conn.responseCode}")
            val bytes = conn.inputStream.use { it.readBytes() }
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
        } finally {
            conn.disconnect()
        }
    }

    private fun node(p: Map<*, *>): Node? {
        val name = p["name"]?.toString() ?: return null
        return Node(name, p["type"]?.toString()?.lowercase() ?: "unknown", p["server"]?.toString(),
            p["port"]?.toString()?.toIntOrNull())
    }

    private fun parse(text: String): Map<*, *> {
        val root = Yaml(LoaderOptions()).load<Any?>(text)
        return root as? Map<*, *> ?: throw IllegalArgumentException("configuration is not a YAML mapping")
    }

    private fun listOfMaps(v: Any?): List<Map<*, *>> = (v as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
    private fun mapOf(v: Any?): Map<*, *> = v as? Map<*, *> ?: emptyMap<Any, Any>()

    companion object {
        private const val TEST_TIMEOUT = 5000
        private val BUILTIN = linkedMapOf("DIRECT" to "direct", "REJECT" to "reject")
    }
}
