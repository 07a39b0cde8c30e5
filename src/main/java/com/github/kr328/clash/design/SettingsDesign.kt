/*
 * Entry settings screen whose layout, bound through setSelf, calls request with one of four Start
 * values to open a sub-screen; this design only forwards them.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import com.github.kr328.clash.design.databinding.DesignSettingsBinding
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root

class SettingsDesign(context: Context) : Design<SettingsDesign.Request>(context) {
    enum class Request {
        StartApp, StartNetwork, StartOverride, StartMetaFeature
    }

    private val binding = DesignSettingsBinding
        .inflate(context.layoutInflater, context.root, false)

    override val root: View
        get() = binding.root

    /**
     * Forwards without suspending, so the layout's click handlers can call it.
     */
    fun request(request: Request) {
        requests.trySend(request)
    }

    init {
        binding.setSelf(this)
    }
}
