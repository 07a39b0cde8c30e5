package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.model.ProxyState

/**
 * 代理组数据类
 */
data class ProxyGroupData(
    val groupName: String,
    val groupType: String,
    val proxies: List<Proxy>,
    val selectable: Boolean,
    val parent: ProxyState,
    val links: Map<String, ProxyState>,
    var isExpanded: Boolean  // 展开状态
)
