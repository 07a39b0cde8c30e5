/*
 * Builds a settings screen over the sniffer part of a ConfigurationOverride. Each row is bound to
 * one field of that object through a property-reference object, so an edit writes straight into
 * the configuration the caller passed in. The screen's onChanged hook sends Save after any edit.
 * Each row's configure callback appends the created preference to `preferences`, in creation
 * order. refresh() walks that list, so the caller can reset the values and then call it to redraw
 * every row.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBinding
import com.github.kr328.clash.design.preference.Preference
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.editableTextList
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0

/**
 * Edits the sniffer of the session override; every change is sent as Request.Save, the clear view
 * sends Request.ResetOverride.
 */
@Suppress("UNCHECKED_CAST")
class MetaFeatureSettingsDesign(context: Context, configuration: ConfigurationOverride) :
    Design<MetaFeatureSettingsDesign.Request>(context) {
    /**
     * Save is sent by the screen on every edit; ResetOverride only arrives through request(),
     * which the bound layout can call.
     */
    enum class Request {
        ResetOverride, Save
    }

    /**
     * Inflated without attaching to the parent (false), because the root is handed out through
     * `root` and placed by whoever shows this design.
     */
    private val binding = DesignSettingsMetaFeatureBinding
        .inflate(context.layoutInflater, context.root, false)
    /**
     * Filled only during init, one entry per row, by the *PreferenceAdd callbacks; refresh()
     * depends on it holding every row.
     */
    private val preferences = mutableListOf<Preference>()

    override val root: View
        get() = binding.root

    /**
     * trySend does not suspend, so this can be called directly from view click handlers.
     */
    fun request(request: Request) {
        requests.trySend(request)
    }

    /** Shows the values again after they were reset. */
    suspend fun refresh() = withContext(Dispatchers.Main) {
        // Runs on the main dispatcher because refreshing a preference updates its views.
        preferences.forEach(Preference::refresh)
    }

    init {
        // Hands this design to the layout's data binding, so the layout's actions can call
        // request().
        binding.setSelf(this)
        // The title lives in the shared activity bar, so it is looked up by id rather than through
        // a generated field.
        binding.activityBarLayout.findViewById<TextView>(R.id.title_view).setText(R.string.settings_meta_features)

        // Index-aligned with booleanValuesText: index 0 null shows dont_modify and leaves the
        // field unset, 1 true shows enabled, 2 false shows disabled.
        val booleanValues = arrayOf(null, true, false)
        val booleanValuesText = arrayOf(R.string.dont_modify, R.string.enabled, R.string.disabled)
        // Every row below reads and writes this one sniffer object or its nested protocol configs,
        // so edits show up in `configuration` without copying.
        val sniffer = configuration.sniffer

        // onChanged fires for any row, so one Save is sent per edit, after the new value is
        // already in the sniffer.
        val screen = preferenceScreen(context, onChanged = { request(Request.Save) }) {
            // Each pair is a category title and the matching ProtocolConfig; the loop gives every
            // protocol the same two rows.
            listOf(
                R.string.sniff_http to sniffer.sniff.http,
                R.string.sniff_tls to sniffer.sniff.tls,
                R.string.sniff_quic to sniffer.sniff.quic,
            ).forEach { (title, protocol) ->
                category(title)
                // The cast matches the type the list row expects; the property object reads and
                // writes protocol.ports, where null means no ports set.
                editableTextList(
                    value = ProtocolPortsProperty(protocol) as KMutableProperty0<List<String>?>,
                    title = R.string.sniff_ports,
                    configure = ProtocolPortsPreferenceAdd(preferences),
                )
                // Same three-way choice as the other tri-state rows, writing
                // protocol.overrideDestination.
                selectableList(
                    value = ProtocolOverrideDestinationProperty(protocol) as KMutableProperty0<Boolean?>,
                    values = booleanValues,
                    valuesText = booleanValuesText,
                    title = R.string.override_destination,
                    configure = ProtocolOverrideDestinationPreferenceAdd(preferences),
                )
            }

            // The general sniffer options follow the three per-protocol groups.
            category(R.string.sniffer)
            selectableList(
                value = SnifferParsePureIpProperty(sniffer) as KMutableProperty0<Boolean?>,
                values = booleanValues,
                valuesText = booleanValuesText,
                title = R.string.sniff_pure_ip,
                configure = SnifferParsePureIpPreferenceAdd(preferences),
            )
            selectableList(
                value = SnifferOverrideDestinationProperty(sniffer) as KMutableProperty0<Boolean?>,
                values = booleanValues,
                valuesText = booleanValuesText,
                title = R.string.override_destination,
                configure = SnifferOverrideDestinationPreferenceAdd(preferences),
            )
            // Four list rows follow, each bound to a different list field of the same sniffer and
            // collected into `preferences` the same way.
            editableTextList(
                value = SnifferForceDomainProperty(sniffer) as KMutableProperty0<List<String>?>,
                title = R.string.force_domain,
                configure = SnifferForceDomainPreferenceAdd(preferences),
            )
            editableTextList(
                value = SnifferSkipDomainProperty(sniffer) as KMutableProperty0<List<String>?>,
                title = R.string.skip_domain,
                configure = SnifferSkipDomainPreferenceAdd(preferences),
            )
            editableTextList(
                value = SnifferSkipSrcAddressProperty(sniffer) as KMutableProperty0<List<String>?>,
                title = R.string.skip_src_address,
                configure = SnifferSkipSrcAddressPreferenceAdd(preferences),
            )
            editableTextList(
                value = SnifferSkipDstAddressProperty(sniffer) as KMutableProperty0<List<String>?>,
                title = R.string.skip_dst_address,
                configure = SnifferSkipDstAddressPreferenceAdd(preferences),
            )
        }

        // Without this the built screen is never shown; content is the container inside the
        // inflated layout.
        binding.content.addView(screen.root)
    }
}
