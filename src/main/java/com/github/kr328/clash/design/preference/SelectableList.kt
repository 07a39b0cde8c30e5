/*
 * Adds a row that picks one of a fixed array of values in a single-choice dialog, with
 * valuesText[i] labelling values[i]. A choice sets the property, refreshes the summary, fires
 * onChanged and closes the dialog.
 */
package com.github.kr328.clash.design.preference

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.reflect.KMutableProperty0

/** Picks one of [values] (shown as [valuesText]) in a dialog. */
fun <T> PreferenceScreen.selectableList(
    value: KMutableProperty0<T>,
    values: Array<T>,
    valuesText: Array<Int>,
    title: Int,
    configure: Preference.() -> Any? = {},
): Preference {
    return ItemPreference(this, title) {
        // A value not found in values gives indexOf -1, which is clamped to 0, so the summary
        // falls back to the first label.
        summaryView.setText(valuesText[values.indexOf(value.get()).coerceAtLeast(0)])
    }.apply {
        view.setOnClickListener {
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setSingleChoiceItems(valuesText.map(context::getString).toTypedArray(), values.indexOf(value.get())) { dialog, which ->
                    value.set(values[which])
                    refresh()
                    onChanged()
                    dialog.dismiss()
                }
                .show()
        }
        refresh()
        configure()
    }
}
