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
        var http: ProtocolConfig = ProtocolConfig(),
        var tls: ProtocolConfig = ProtocolConfig(),
        var quic: ProtocolConfig = ProtocolConfig(),
    )

    data class ProtocolConfig(
        var ports: List<String>? = null,
        var overrideDestination: Boolean? = null,
    )
}
