/*
 * Shows the loaded profile's proxy groups and carries out selections and URL tests through
 * withClash, in one select loop over app events and design requests. queryGroups rebuilds two
 * fields together: names, the group names in row order, and states, one ProxyState per group.
 * Requests carry only a row index, which is turned back into a group name through names, so names
 * must come from the same query that produced the rows on screen. queryGroup refreshes a single
 * row and writes its new selection into the existing shared state object.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.design.ProxyDesign
import com.github.kr328.clash.design.adapter.ProxyGroupData
import com.github.kr328.clash.design.model.ProxyState
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/** The active profile's proxy groups: expand a group, pick a proxy of a selector, URL test. */
class ProxyActivity : BaseActivity<ProxyDesign>() {
    /**
     * Row index to group name; every Select and UrlTest request is resolved through this list.
     */
    private var names: List<String> = emptyList()
    /**
     * Keyed by group name; every ProxyGroupData built here receives this whole map as links.
     */
    private var states: Map<String, ProxyState> = emptyMap()

    override suspend fun main() {
        val design = ProxyDesign(this)

        setContentDesign(design)
        design.updateGroups(queryGroups())

        while (isActive) {
            select<Unit> {
                events.onReceive {
                    when (it) {
                        Event.ClashStop -> finish()
                        Event.ProfileLoaded -> design.updateGroups(queryGroups())
                        else -> Unit
                    }
                }
                design.requests.onReceive {
                    when (it) {
                        ProxyDesign.Request.ReloadAll -> design.updateGroups(queryGroups())
                        ProxyDesign.Request.Exit -> finish()
                        is ProxyDesign.Request.Select -> {
                            // An index outside names ends the clause without any call to the
                            // engine.
                            val name = names.getOrNull(it.index) ?: return@onReceive
                            // Runs inline in the select clause, so no further event or request is
                            // read until the row has been refreshed.
                            withClash { patchSelector(name, it.name) }
                            design.updateGroup(it.index, queryGroup(name))
                        }
                        is ProxyDesign.Request.UrlTest -> {
                            val name = names.getOrNull(it.index) ?: return@onReceive
                            // Health checks run in a child coroutine so a slow test does not hold
                            // up the loop; the row is refreshed only after the check returns.
                            launch {
                                withClash { healthCheck(name) }
                                design.updateGroup(it.index, queryGroup(name))
                            }
                        }
                    }
                }
            }
        }
    }

    /** Every group of the loaded profile; none while the engine has no profile. */
    private suspend fun queryGroups(): List<ProxyGroupData> {
        // One failure anywhere in the query drops every group, so the screen shows none rather
        // than a partial list.
        val groups = try {
            withClash {
                queryProxyGroupNames(false).map { it to queryProxyGroup(it, ProxySort.Default) }
            }
        } catch (e: Exception) {
            emptyList()
        }

        // Both fields are replaced even when the query failed, leaving them empty so later
        // requests find no name.
        names = groups.map { it.first }
        // One state per group, shared with the rows of the groups that name it.
        states = groups.associate { (name, group) -> name to ProxyState(group.now) }

        // Every row starts collapsed, and only Selector groups are marked selectable.
        return groups.map { (name, group) ->
            ProxyGroupData(
                groupName = name,
                groupType = group.type.name,
                proxies = group.proxies,
                selectable = group.type == Proxy.Type.Selector,
                parent = states.getValue(name),
                links = states,
                isExpanded = false,
            )
        }
    }

    /** [name] queried again; its shared state takes the new selection. */
    private suspend fun queryGroup(name: String): ProxyGroupData {
        val group = withClash { queryProxyGroup(name, ProxySort.Default) }
        // A group missing from states gets a fresh state that is not put into the map, so no other
        // row shares it.
        val state = states[name] ?: ProxyState(group.now)

        // Writing into the existing object instead of replacing it keeps every ProxyGroupData
        // holding it, as parent or through links, pointing at the new selection.
        state.now = group.now

        return ProxyGroupData(
            groupName = name,
            groupType = group.type.name,
            proxies = group.proxies,
            selectable = group.type == Proxy.Type.Selector,
            parent = state,
            links = states,
            isExpanded = false,
        )
    }
}
