/*
 * Mutable property reference to overrideDestination on a ProtocolConfig receiver. The value is a
 * Boolean? where null is allowed, and get and set go straight to the receiver.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ProtocolOverrideDestinationProperty(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, ConfigurationOverride.ProtocolConfig::class.java, "overrideDestination",
    "getOverrideDestination()Ljava/lang/Boolean;", 0) {
    /**
     * Returns the live field; nothing is cached in this object.
     */
    public override fun get(): Any? {
        return (receiver as ConfigurationOverride.ProtocolConfig).overrideDestination
    }

    /**
     * Stores true, false or null into the receiver; any other type fails the cast.
     */
    public override fun set(value: Any?) {
        (receiver as ConfigurationOverride.ProtocolConfig).overrideDestination = value as Boolean?
    }
}
