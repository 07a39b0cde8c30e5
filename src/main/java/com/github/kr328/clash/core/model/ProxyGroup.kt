package com.github.kr328.clash.core.model

/** A proxy group: its type, its members and the member now in use ("" when none). */
data class ProxyGroup(
    val type: Proxy.Type,
    val proxies: List<Proxy>,
    val now: String,
)
