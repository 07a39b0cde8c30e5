package com.github.kr328.clash.core.model

/**
 * Values laid over the loaded configuration. A null field leaves the profile's own value.
 * Kept per slot (Clash.OverrideSlot).
 */
data class ConfigurationOverride(
    var mode: TunnelState.Mode? = null,
    var sniffer: Sniffer = Sniffer(),
) {
    data class Sniffer(
        var sniff: Sniff = Sniff(),
        var parsePureIp: Boolean? = null,
        var overrideDestination: Boolean? = null,
        var forceDomain: List<String>? = null,
        var skipDomain: List<String>? = null,
        var skipSrcAddress: List<String>? = null,
        var skipDstAddress: List<String>? = null,
    )

    data class Sniff(
        var http: ProtocolConig = ProtocolConig(),
        var tls: ProtocolConig = ProtocolConig(),
        var quic: ProtocolConig = ProtocolConig(),
    )

    data class ProtocolConig(
        var ports: List<String>? = null,
        var overrideDestination: Boolean? = null,
    )
}
