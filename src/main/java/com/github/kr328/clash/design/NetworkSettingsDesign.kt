/*
 * Shows a one-row network settings screen whose switch is bound to uiStore.enableVpn. The switch
 * reads and writes that property through the bound reference, so the design sends no requests, and
 * its request type is Unit.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.switch
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root

class NetworkSettingsDesign(context: Context, uiStore: UiStore) : Design<Unit>(context) {
    private val binding = DesignSettingsCommonBinding
        .inflate(context.layoutInflater, context.root, false)

    override val root: View
        get() = binding.root

    init {
        // Passes the base design's surface to the layout's data binding.
        binding.setSurface(surface)
        binding.activityBarLayout.findViewById<TextView>(R.id.title_view).setText(R.string.settings_network)

        val screen = preferenceScreen(context) {
            // uiStore::enableVpn is a bound reference, so toggling writes straight into the store.
            switch(
                value = uiStore::enableVpn,
                title = R.string.enable_vpn,
                summary = R.string.enable_vpn_summary,
            )
        }

        binding.content.addView(screen.root)
    }
}
