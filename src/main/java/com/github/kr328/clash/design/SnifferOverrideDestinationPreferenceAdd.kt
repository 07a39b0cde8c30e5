/*
 * Appends each preference it receives to its MutableList receiver; the sniffer-wide
 * override-destination row is collected through it.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.preference.Preference
import kotlin.jvm.internal.AdaptedFunctionReference

// Bound reference to the receiver list's add, collecting each preference
internal class SnifferOverrideDestinationPreferenceAdd(receiver: Any?) : AdaptedFunctionReference(1, receiver,
    MutableList::class.java, "add", "add(Ljava/lang/Object;)Z", 8), Function1<Preference, Any?> {
    /**
     * Casts the receiver on every call; it must be a MutableList.
     */
    public override fun invoke(preference: Preference): Unit {
        @Suppress("UNCHECKED_CAST")
        (receiver as MutableList<Any?>).add(preference)
    }
}
