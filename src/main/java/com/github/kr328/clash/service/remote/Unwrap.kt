package com.github.kr328.clash.service.remote

import android.os.IBinder
import kotlin.reflect.KClass

/**
 * The interface behind a binder. Everything runs in one process, so the binder is the local
 * object itself, which implements the interface.
 */
fun <T : Any> IBinder.unwrap(clazz: KClass<T>): T {
    return clazz.java.cast(this)!!
}
