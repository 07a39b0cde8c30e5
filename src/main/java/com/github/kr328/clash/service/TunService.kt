/*
 * Runs the engine as an Android VPN service. onCreate hands the lifecycle to ServiceRuntime and
 * opens the tun device only after the profile has loaded. The descriptor is held in tun until
 * onDestroy, which tears down the runtime first and then closes it. A revoked VPN stops the
 * service along the same path.
 */
package com.github.kr328.clash.service

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log

/**
 * Runs the engine behind a VPN: opens the tun device routing the public address space
 * (R.array.bypass_private_route*) away from this app. Where no tun device can be had,
 * establish() gives null and the service runs without it.
 */
class TunService : VpnService() {
    private val runtime = ServiceRuntime(this, R.id.nf_vpn_status)
    private var tun: ParcelFileDescriptor? = null

    override fun onCreate() {
        super.onCreate()
        runtime.create()
        runtime.start { tun = establishTun() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Goes through stopSelf so teardown happens in onDestroy.
     */
    override fun onRevoke() {
        stopSelf()
    }

    override fun onDestroy() {
        runtime.destroy()
        try {
            tun?.close()
        } catch (e: Exception) {
            // already closed
        }
        tun = null
        super.onDestroy()
    }

    private fun establishTun(): ParcelFileDescriptor? {
        return try {
            // The /30 and /126 prefixes give four addresses each. The gateway and DNS both fall
            // inside the IPv4 range, and the /32 route sends DNS queries into the tun.
            Builder()
                .setSession(getString(R.string.clash_meta_for_android))
                .setMtu(TUN_MTU)
                .addAddress(TUN_GATEWAY, TUN_SUBNET_PREFIX)
                .addAddress(TUN_GATEWAY6, TUN_SUBNET_PREFIX6)
                .addDnsServer(TUN_DNS)
                .apply {
                    resources.getStringArray(R.array.bypass_private_route).forEach { addRouteOf(it) }
                    resources.getStringArray(R.array.bypass_private_route6).forEach { addRouteOf(it) }
                    addRoute(TUN_DNS, 32)
                    // Keeps this app's own traffic out of the tun.
                    addDisallowedApplication(packageName)
                }
                .establish()
        } catch (e: Throwable) {
            Log.w("TunService", "no tun device: ${e.message}")
            null
        }
    }

    private fun Builder.addRouteOf(cidr: String) {
        // An entry like A/8 becomes addRoute(A, 8). An entry without a slash, or with a
        // non-numeric prefix, throws; establishTun catches that and leaves no tun.
        val (address, prefix) = cidr.split('/')
        addRoute(address, prefix.toInt())
    }

    companion object {
        private const val TUN_MTU = 9000
        private const val TUN_GATEWAY = "172.19.0.1"
        private const val TUN_SUBNET_PREFIX = 30
        private const val TUN_GATEWAY6 = "fdfe:dcba:9876::1"
        private const val TUN_SUBNET_PREFIX6 = 126
        private const val TUN_DNS = "172.19.0.2"
    }
}
