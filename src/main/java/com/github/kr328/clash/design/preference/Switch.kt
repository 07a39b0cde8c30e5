/*
 * Adds a row with a visible switch. A click anywhere on the row toggles the Boolean property,
 * rebinds the switch state and fires the screen's onChanged, while the summary text stays fixed.
 */
package com.github.kr328.clash.design.preference

import android.view.View
import kotlin.reflect.KMutableProperty0

fun PreferenceScreen.switch(
    value: KMutableProperty0<Boolean>,
    title: Int,
    summary: Int,
    configure: Preference.() -> Any? = {},
): Preference {
    return ItemPreference(this, title) {
        summaryView.setText(summary)
        switchView.isChecked = value.get()
    }.apply {
        switchView.visibility = View.VISIBLE
        view.setOnClickListener {
            value.set(!value.get())
            refresh()
            onChanged()
        }
        refresh()
        configure()
    }
}
