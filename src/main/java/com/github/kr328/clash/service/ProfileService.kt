package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.service.remote.IProfileManagerDelegate

/** Hands out the profile manager; bound by util.withProfile (one process: the local binder). */
class ProfileService : Service() {
    private val binder by lazy { IProfileManagerDelegate(ProfileManager(this)) }

    override fun onCreate() {
        super.onCreate()
        Global.init(application)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }
}
