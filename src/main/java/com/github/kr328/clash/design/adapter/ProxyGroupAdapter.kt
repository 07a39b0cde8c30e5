/*
 * Flattens a list of proxy groups into one RecyclerView list of group header cards, each followed
 * by proxy rows only while that group is expanded. updateGroups and updateGroup replace the data,
 * rebuildFlatList derives flatList from groups, and a full notifyDataSetChanged follows. Header
 * taps go through toggleGroup, which collapses the previously expanded group before expanding
 * another; proxy taps reach onProxyClick with the group index and proxy name.
 */
package com.github.kr328.clash.design.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.component.ProxyView
import com.github.kr328.clash.design.component.ProxyViewConfig
import com.github.kr328.clash.design.component.ProxyViewState
import com.github.kr328.clash.design.model.ProxyState
import com.google.android.material.card.MaterialCardView

/**
 * 代理组 RecyclerView 适配器
 */
class ProxyGroupAdapter(
    private val config: ProxyViewConfig,
    private val onProxyClick: (groupIndex: Int, proxyName: String) -> Unit,
    private val onUrlTest: (groupIndex: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is a shallow copy, so each ProxyGroupData object is shared with the caller, and
     * changing isExpanded here also changes the caller's objects.
     */
    private var groups: List<ProxyGroupData> = emptyList()
    /**
     * Every position lookup reads this list, so it must be rebuilt after any change to groups or
     * isExpanded and before notifying.
     */
    private var flatList: List<ListItem> = emptyList()
    /**
     * A value of -1 means no group is expanded.
     */
    private var expandedGroupIndex = 0

    companion object {
        private const val TYPE_GROUP_HEADER = 1
        private const val TYPE_PROXY_NODE = 2
    }

    fun updateGroups(newGroups: List<ProxyGroupData>) {
        groups = newGroups.toMutableList()
        if (groups.isNotEmpty()) {
            // A fresh set of groups always opens with only the first group expanded. An empty
            // list leaves expandedGroupIndex as it was.
            groups.forEachIndexed { index, group -> group.isExpanded = index == 0 }
            expandedGroupIndex = 0
        }
        rebuildFlatList()
        notifyDataSetChanged()
    }

    fun updateGroup(groupIndex: Int, newData: ProxyGroupData) {
        if (groupIndex in groups.indices) {
            val oldData = groups[groupIndex]
            val newGroups = groups.toMutableList()
            // Keeps the current expansion state, so refreshing a group's proxies neither opens nor
            // closes it. An out-of-range index is silently ignored.
            newGroups[groupIndex] = newData.copy(isExpanded = oldData.isExpanded)
            groups = newGroups
            rebuildFlatList()
            notifyDataSetChanged()
        }
    }

    /**
     * For example, expanded group A with 3 proxies followed by collapsed group B gives 5 items:
     * header A, three A nodes, then header B.
     */
    private fun rebuildFlatList() {
        val items = mutableListOf<ListItem>()
        groups.forEachIndexed { groupIndex, group ->
            items.add(ListItem.GroupHeader(groupIndex, group))
            if (group.isExpanded) {
                group.proxies.forEach { proxy ->
                    // 嵌套的代理组使用其链接状态
                    val node = if (proxy.type.group) group.links[proxy.name] else null
                    items.add(ListItem.ProxyNode(groupIndex, ProxyViewState(config, proxy, group.parent, node), group.selectable))
                }
            }
        }
        flatList = items
    }

    override fun getItemViewType(position: Int) = when (flatList[position]) {
        is ListItem.GroupHeader -> TYPE_GROUP_HEADER
        is ListItem.ProxyNode -> TYPE_PROXY_NODE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GROUP_HEADER -> GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_proxy_group_card, parent, false))
            TYPE_PROXY_NODE -> {
                val view = ProxyView(parent.context, config).apply {
                    val padding = parent.context.resources.getDimensionPixelSize(R.dimen.proxy_layout_padding)
                    layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        // The horizontal margin is twice the vertical one, so a padding of 8px
                        // gives 16px left and right and 8px top and bottom.
                        setMargins(padding * 2, padding, padding * 2, padding)
                    }
                }
                ProxyViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = flatList[position]) {
            is ListItem.GroupHeader -> (holder as GroupViewHolder).bind(item.data, item.groupIndex) { toggleGroup(item.groupIndex) }
            is ListItem.ProxyNode -> (holder as ProxyViewHolder).bind(item.state, item.selectable) { onProxyClick(item.groupIndex, item.state.proxy.name) }
        }
    }

    override fun getItemCount() = flatList.size

    /**
     * With group 0 expanded, tapping group 2 collapses 0, expands 2 and sets the index to 2.
     * Tapping 2 again collapses it and sets the index to -1.
     */
    private fun toggleGroup(index: Int) {
        if (expandedGroupIndex == index) {
            groups[index].isExpanded = false
            expandedGroupIndex = -1
        } else {
            // The range check covers the -1 state, where no group is expanded and so nothing needs
            // collapsing.
            if (expandedGroupIndex in groups.indices) groups[expandedGroupIndex].isExpanded = false
            groups[index].isExpanded = true
            expandedGroupIndex = index
        }
        rebuildFlatList()
        notifyDataSetChanged()
    }

    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cardView: MaterialCardView = view.findViewById(R.id.card_group)
        private val nameText: TextView = view.findViewById(R.id.tv_group_name)
        private val typeText: TextView = view.findViewById(R.id.tv_group_type)
        private val statusText: TextView = view.findViewById(R.id.tv_group_status)
        private val indicator: ImageView = view.findViewById(R.id.iv_indicator)

        fun bind(data: ProxyGroupData, index: Int, onToggle: () -> Unit) {
            nameText.text = data.groupName
            typeText.text = data.groupType
            // An empty current selection shows a placeholder label instead of blank text.
            statusText.text = data.parent.now.ifEmpty { "未选择" }

            val isExpanded = data.isExpanded
            val bgColor = 0xFF74BDE9.toInt()
            val textColor = Color.WHITE

            cardView.setCardBackgroundColor(bgColor)
            nameText.setTextColor(textColor)
            typeText.setTextColor(textColor)
            statusText.setTextColor(textColor)

            // When a header is collapsed, its type label is hidden and the indicator is turned 90
            // degrees.
            if (isExpanded) {
                typeText.visibility = View.VISIBLE
                indicator.rotation = 0f
            } else {
                typeText.visibility = View.GONE
                indicator.rotation = 90f
            }

            // The listener is set again on every bind, because recycled holders may have belonged
            // to a different group index.
            itemView.setOnClickListener { onToggle() }
        }
    }

    class ProxyViewHolder(private val proxyView: ProxyView) : RecyclerView.ViewHolder(proxyView) {
        fun bind(state: ProxyViewState, selectable: Boolean, onClick: () -> Unit) {
            proxyView.state = state
            proxyView.setOnClickListener { onClick() }
            // This comes after setOnClickListener, which makes the view clickable. Setting these
            // flags afterwards is what lets a non-selectable row ignore taps.
            proxyView.isFocusable = selectable
            proxyView.isClickable = selectable
            state.update(true) 
        }
    }
}
