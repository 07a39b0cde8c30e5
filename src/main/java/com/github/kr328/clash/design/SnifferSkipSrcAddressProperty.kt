/*
 * Gives get and set access to the skipSrcAddress list of the Sniffer held as receiver, for code
 * that works on property references.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SnifferSkipSrcAddressProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ConfigurationOverride.Sniffer::class.java,
    "skipSrcAddress",
    "getSkipSrcAddress()Ljava/util/List;",
    0
) {
    public override fun get(): Any? {
        return (receiver as ConfigurationOverride.Sniffer).skipSrcAddress
    }

    /**
     * A null value clears the list; a value that is not a List fails the cast here.
     */
    public override fun set(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (receiver as ConfigurationOverride.Sniffer).skipSrcAddress = value as List<String>?
    }
}
