/*
 * Mutable property reference to skipDstAddress on a Sniffer receiver. Its get and set go straight
 * to the receiver's List<String>? field, with null included.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SnifferSkipDstAddressProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ConfigurationOverride.Sniffer::class.java,
    "skipDstAddress",
    "getSkipDstAddress()Ljava/util/List;",
    0
) {
    /**
     * Returns the receiver's live list each time.
     */
    public override fun get(): Any? {
        return (receiver as ConfigurationOverride.Sniffer).skipDstAddress
    }

    /**
     * Sets the whole list, or null; the receiver must be a Sniffer.
     */
    public override fun set(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (receiver as ConfigurationOverride.Sniffer).skipDstAddress = value as List<String>?
    }
}
