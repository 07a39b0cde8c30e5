package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent

/** Sends the broadcast to this app only (BaseActivity registers its receiver not exported). */
fun Context.sendBroadcastSelf(intent: Intent) {
    sendBroadcast(intent.setPackage(packageName))
}
