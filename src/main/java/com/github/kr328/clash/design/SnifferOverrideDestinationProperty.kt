/*
 * Mutable property reference to overrideDestination on a Sniffer receiver. It reads and writes a
 * Boolean?, where null is a valid value.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SnifferOverrideDestinationProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ConfigurationOverride.Sniffer::class.java,
    "overrideDestination",
    "getOverrideDestination()Ljava/lang/Boolean;",
    0
) {
    /**
     * Reads the live field from the receiver.
     */
    public override fun get(): Any? {
        return (receiver as ConfigurationOverride.Sniffer).overrideDestination
    }

    /**
     * Accepts true, false or null; any other type fails the cast.
     */
    public override fun set(value: Any?) {
        (receiver as ConfigurationOverride.Sniffer).overrideDestination = value as Boolean?
    }
}
