/*
 * Carries the tunnel's routing mode: direct, global or rule-based.
 */
package com.github.kr328.clash.core.model

data class TunnelState(val mode: Mode) {
    enum class Mode {
        Direct, Global, Rule
    }
}
