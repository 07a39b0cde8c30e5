package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Runs the engine without a VPN (started by util.startClashService when the VPN is off). */
class ClashService : Service() {
    private val runtime = ServiceRuntime(this, R.id.nf_clash_status)

    override fun onCreate() {
        super.onCreate()
        runtime.create()
        runtime.start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        runtime.destroy()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
