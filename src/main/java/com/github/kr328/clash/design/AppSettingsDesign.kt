/*
 * Builds the app-settings screen from the shared settings layout. The binding is inflated without
 * attaching to a parent, receives this design's surface, and has its bar title set to the
 * app-settings string.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root

class AppSettingsDesign(context: Context) : Design<Unit>(context) {
    private val binding = DesignSettingsCommonBinding
        .inflate(context.layoutInflater, context.root, false)

    override val root: View
        get() = binding.root

    init {
        binding.setSurface(surface)
        binding.activityBarLayout.findViewById<TextView>(R.id.title_view).setText(R.string.settings_app)
    }
}
