package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.design.component.ProxyViewState

/** One row of the proxy list: a group header, or a proxy of an expanded group. */
sealed class ListItem {
    data class GroupHeader(val groupIndex: Int, val data: ProxyGroupData) : ListItem()
    data class ProxyNode(val groupIndex: Int, val state: ProxyViewState, val selectable: Boolean) : ListItem()
}
