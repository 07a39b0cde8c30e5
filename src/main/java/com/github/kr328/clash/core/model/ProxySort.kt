/*
 * Enumerates three sort keys: default order, title and delay.
 */
package com.github.kr328.clash.core.model

enum class ProxySort {
    Default, Title, Delay
}
