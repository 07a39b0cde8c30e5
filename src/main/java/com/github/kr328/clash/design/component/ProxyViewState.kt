package com.github.kr328.clash.design.component

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.model.ProxyState

/**
 * What one proxy row shows: [proxy] in the group whose selection is [parent]; [link] is the
 * selection of the group [proxy] names when it is a nested group.
 */
class ProxyViewState(
    val config: ProxyViewConfig,
    val proxy: Proxy,
    private val parent: ProxyState,
    private val link: ProxyState?,
) {
    var title: String = ""
        private set
    var subtitle: String = ""
        private set
    var delayText: String = ""
        private set
    var selected: Boolean = false
        private set

    /**
     * Reads the selection again; with [snapshot] also the texts. Returns whether anything shown
     * changed.
     */
    fun update(snapshot: Boolean): Boolean {
        var changed = false

        val nowSelected = parent.now == proxy.name
        if (nowSelected != selected) {
            selected = nowSelected
            changed = true
        }

        if (snapshot) {
            val newTitle = proxy.title.ifEmpty { proxy.name }
            val linked = link?.now.orEmpty()
            val newSubtitle = when {
                linked.isNotEmpty() -> "${proxy.type.name} ($linked)"
                proxy.subtitle.isNotEmpty() -> proxy.subtitle
                else -> proxy.type.name
            }
            val newDelay = when {
                proxy.delay > 0 -> config.context.getString(R.string.format_delay_ms, proxy.delay)
                proxy.delay < 0 -> config.context.getString(R.string.delay_timeout)
                else -> ""
            }
            if (newTitle != title || newSubtitle != subtitle || newDelay != delayText) {
                title = newTitle
                subtitle = newSubtitle
                delayText = newDelay
                changed = true
            }
        }

        return changed
    }
}
