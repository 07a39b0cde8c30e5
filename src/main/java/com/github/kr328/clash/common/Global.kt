package com.github.kr328.clash.common

import android.app.Application

/**
 * Process-wide holder of the application, for code that has no Context of its own
 * (withProfile, withClash, KClass.intent). Set by init; before that the running application
 * is taken from the process.
 */
object Global {
    @Volatile
    private var app: Application? = null

    val application: Application
        get() = app ?: currentApplication().also { app = it }

    fun init(application: Application) {
        app = application
    }

    private fun currentApplication(): Application {
        return Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication")
            .invoke(null) as Application
    }
}
