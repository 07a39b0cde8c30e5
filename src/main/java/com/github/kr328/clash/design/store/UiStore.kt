package com.github.kr328.clash.design.store

import android.content.Context

/** The app's own UI settings, kept in SharedPreferences. */
class UiStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    // Decides whether connect starts TunService (VPN) or ClashService (util/Clash.kt).
    var enableVpn: Boolean
        get() = preferences.getBoolean(KEY_ENABLE_VPN, true)
        set(value) = preferences.edit().putBoolean(KEY_ENABLE_VPN, value).apply()

    companion object {
        private const val PREFERENCE_NAME = "ui"
        private const val KEY_ENABLE_VPN = "enable_vpn"
    }
}
