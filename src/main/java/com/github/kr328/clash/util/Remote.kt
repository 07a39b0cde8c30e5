/*
 * Gives suspend callers scoped access to the profile manager and the proxy engine. withProfile
 * binds ProfileService on the main thread, then waits on a CompletableDeferred that the connection
 * callbacks complete with the binder or fail with an error. The block runs on the IO dispatcher,
 * and the service is unbound in a finally block that cannot be cancelled. withClash binds nothing:
 * it builds a ClashManager and runs the block on IO.
 */
package com.github.kr328.clash.util

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ProfileService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** Binds ProfileService, runs [block] on the profile manager it hands out, then unbinds. */
suspend fun <T> withProfile(block: suspend IProfileManager.() -> T): T {
    val context = Global.application
    val binder = CompletableDeferred<IBinder>()
    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A CompletableDeferred settles only once; callbacks arriving after that get false
            // back from complete and change nothing.
            if (service != null) binder.complete(service)
            else binder.completeExceptionally(IllegalStateException("profile service refused binding"))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder.completeExceptionally(IllegalStateException("profile service disconnected"))
        }

        override fun onNullBinding(name: ComponentName?) {
            binder.completeExceptionally(IllegalStateException("profile service refused binding"))
        }
    }

    withContext(Dispatchers.Main) {
        // A false return throws before the try, so the await and the unbind in finally are never
        // reached.
        if (!context.bindService(ProfileService::class.intent, connection, Context.BIND_AUTO_CREATE))
            throw IllegalStateException("profile service unavailable")
    }

    try {
        // One process: the local binder is the delegate itself.
        val manager = binder.await() as IProfileManager

        return withContext(Dispatchers.IO) { manager.block() }
    } finally {
        // NonCancellable lets the unbind run even when the caller was cancelled during the block,
        // so the connection is not left bound.
        withContext(NonCancellable + Dispatchers.Main) {
            context.unbindService(connection)
        }
    }
}

/** Runs [block] on the proxy engine of this process. */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T {
    return withContext(Dispatchers.IO) {
        ClashManager().block()
    }
}
