/*
 * Preference collector: invoke appends its argument to the receiver list.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.preference.Preference

internal class OverrideSixthPreferenceAdd(
    private val receiver: MutableList<Preference>,
) : (Preference) -> Unit {
    override fun invoke(preference: Preference) {
        receiver.add(preference)
    }
}
