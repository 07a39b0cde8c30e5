/*
 * Mutable property reference to parsePureIp on a Sniffer receiver. The three-way row can read it
 * and set it to true, false or null.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SnifferParsePureIpProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ConfigurationOverride.Sniffer::class.java,
    "parsePureIp",
    "getParsePureIp()Ljava/lang/Boolean;",
    0
) {
    /**
     * Returns the receiver's current value each time.
     */
    public override fun get(): Any? {
        return (receiver as ConfigurationOverride.Sniffer).parsePureIp
    }

    /**
     * Writes the chosen Boolean? into the receiver.
     */
    public override fun set(value: Any?) {
        (receiver as ConfigurationOverride.Sniffer).parsePureIp = value as Boolean?
    }
}
