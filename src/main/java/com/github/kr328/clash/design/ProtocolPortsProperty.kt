/*
 * Mutable property reference to ports on a ProtocolConfig receiver. It lets a list row read and
 * replace that List<String>? directly, with null allowed.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ProtocolPortsProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ConfigurationOverride.ProtocolConfig::class.java,
    "ports",
    "getPorts()Ljava/util/List;",
    0
) {
    /**
     * Reads the receiver's current list each time; no copy is kept here.
     */
    public override fun get(): Any? {
        return (receiver as ConfigurationOverride.ProtocolConfig).ports
    }

    /**
     * Replaces the whole list, or sets it to null; the receiver must be a ProtocolConfig.
     */
    public override fun set(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (receiver as ConfigurationOverride.ProtocolConfig).ports = value as List<String>?
    }
}
