/*
 * Serves as the base for screens. Each subclass supplies a root view, and the base holds a Surface
 * object and an unbounded channel through which user actions of type R are sent.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.ui.ToastDuration
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

abstract class Design<R>(val context: Context) {
    abstract val root: View

    val surface = Surface()
    /**
     * With unlimited capacity, trySend from click listeners never fails for lack of room; it fails
     * only once the channel is closed.
     */
    val requests: Channel<R> = Channel(Channel.UNLIMITED)

    suspend fun showToast(resId: Int, duration: ToastDuration, configure: Snackbar.() -> Unit = {}) {
        showToast(context.getString(resId), duration, configure)
    }

    suspend fun showToast(message: CharSequence, duration: ToastDuration, configure: Snackbar.() -> Unit = {}) {
        // Switches to the main thread because Snackbar touches views; configure runs on the
        // Snackbar before it is shown.
        withContext(Dispatchers.Main) {
            val length = when (duration) {
                ToastDuration.Short -> Snackbar.LENGTH_SHORT
                ToastDuration.Long -> Snackbar.LENGTH_LONG
                ToastDuration.Indefinite -> Snackbar.LENGTH_INDEFINITE
            }
            Snackbar.make(root, message, length).apply(configure).show()
        }
    }
}
