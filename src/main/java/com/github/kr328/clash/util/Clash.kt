/*
 * Starts or stops the proxy service. Starting chooses the VPN-based TunService or the plain
 * ClashService from the stored enableVpn setting, and stopping sends a broadcast to the app
 * itself.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.util.sendBroadcastSelf

fun Context.startClashService(): Intent? {
    return if (UiStore(this).enableVpn) {
        val vpnRequest = VpnService.prepare(this)

        // A non-null intent means VPN consent is still needed. It is returned for the caller to
        // launch, and no service starts.
        if (vpnRequest != null)
            return vpnRequest

        startForegroundServiceCompat(TunService::class.intent)

        // Null tells the caller that a service start was requested.
        null
    } else {
        startForegroundServiceCompat(ClashService::class.intent)

        null
    }
}

fun Context.stopClashService() {
    sendBroadcastSelf(Intent(Intents.ACTION_CLASH_REQUEST_STOP))
}
