/*
 * Builds a one-row override screen that edits configuration.mode through a bound property
 * reference. The screen's onChanged hook sends Save after each choice, by which time the new mode
 * is already in the configuration. The created row is collected into `preferences` through its
 * configure callback.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.Preference
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root

/** Edits the session override; every change is sent as Request.Save. */
class OverrideSettingsDesign(context: Context, configuration: ConfigurationOverride) :
    Design<OverrideSettingsDesign.Request>(context) {
    /**
     * The only request; the caller saves the configuration object this design edits in place.
     */
    enum class Request {
        Save
    }

    private val binding = DesignSettingsCommonBinding
        .inflate(context.layoutInflater, context.root, false)
    /**
     * Receives the mode row through OverrideModePreferenceAdd.
     */
    private val preferences = mutableListOf<Preference>()

    override val root: View
        get() = binding.root

    init {
        binding.setSurface(surface)
        binding.activityBarLayout.findViewById<TextView>(R.id.title_view).setText(R.string.settings_override)

        // Sends Save once per change; trySend does not suspend inside this callback.
        val screen = preferenceScreen(context, onChanged = { requests.trySend(Request.Save) }) {
            // values and valuesText are index-aligned: null leaves the mode unset (dont_modify),
            // and Direct, Global and Rule map to their mode strings.
            selectableList(
                value = configuration::mode,
                values = arrayOf(null, TunnelState.Mode.Direct, TunnelState.Mode.Global, TunnelState.Mode.Rule),
                valuesText = arrayOf(R.string.dont_modify, R.string.direct_mode, R.string.global_mode, R.string.rule_mode),
                title = R.string.proxy_mode,
                configure = OverrideModePreferenceAdd(preferences),
            )
        }

        // Attaches the built screen into the layout's content container so it becomes visible.
        binding.content.addView(screen.root)
    }
}
