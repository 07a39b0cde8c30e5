/*
 * Base for the app's screens: each subclass supplies main(), which starts as a coroutine in
 * onCreate and usually loops over the events channel and its design's requests. A broadcast
 * receiver turns service broadcasts into Event values on that channel and keeps a process-wide
 * running flag in the companion, while onStart adds ActivityStart. setContentDesign installs the
 * view, startActivityForResult suspends until a result arrives, and onDestroy unregisters the
 * receiver and cancels every coroutine of the screen.
 */
package com.github.kr328.clash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.design.Design
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

abstract class BaseActivity<D : Design<*>> : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Unlimited capacity, so trySend from the receiver or onStart never drops an event for lack of
     * room while the screen lives.
     */
    val events = Channel<Event>(Channel.UNLIMITED)
    /**
     * Null until setContentDesign runs.
     */
    var design: D? = null

    // The services run in this process, so one flag kept from their broadcasts serves every screen.
    var clashRunning: Boolean
        get() = running
        set(value) { running = value }

    protected abstract suspend fun main()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Parsed before the switch; UUID.fromString throws on a malformed extra, and a missing
            // extra gives null, which the update events carry as is.
            val uuid = intent.getStringExtra(Intents.EXTRA_UUID)?.let(UUID::fromString)
            when (intent.action) {
                Intents.ACTION_SERVICE_RECREATED -> events.trySend(Event.ServiceRecreated)
                // The flag is set before the event is sent, so a screen handling ClashStart
                // already reads clashRunning as true.
                Intents.ACTION_CLASH_STARTED -> { clashRunning = true; events.trySend(Event.ClashStart) }
                Intents.ACTION_CLASH_STOPPED -> { clashRunning = false; events.trySend(Event.ClashStop) }
                Intents.ACTION_PROFILE_LOADED -> events.trySend(Event.ProfileLoaded)
                Intents.ACTION_PROFILE_CHANGED -> events.trySend(Event.ProfileChanged)
                Intents.ACTION_PROFILE_UPDATE_COMPLETED -> events.trySend(Event.ProfileUpdateCompleted(uuid))
                Intents.ACTION_PROFILE_UPDATE_FAILED -> events.trySend(Event.ProfileUpdateFailed(uuid))
            }
        }
    }

    /**
     * Runs on the main thread; the design is stored before its root becomes the content view.
     */
    suspend fun setContentDesign(design: D) = withContext(Dispatchers.Main) {
        this@BaseActivity.design = design
        setContentView(design.root)
    }

    suspend fun <I, O> startActivityForResult(contract: ActivityResultContract<I, O>, input: I): O =
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { c ->
                lateinit var launcher: androidx.activity.result.ActivityResultLauncher<I>
                // Each call takes a fresh key from the shared counter, e.g. result-0 then
                // result-1, so overlapping requests from any screen get distinct registry entries;
                // the launcher unregisters itself before resuming the caller.
                launcher = activityResultRegistry.register("result-${requestKey.getAndIncrement()}", contract) {
                    launcher.unregister()
                    c.resume(it)
                }
                launcher.launch(input)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter().apply {
            listOf(
                Intents.ACTION_SERVICE_RECREATED, Intents.ACTION_CLASH_STARTED, Intents.ACTION_CLASH_STOPPED,
                Intents.ACTION_PROFILE_LOADED, Intents.ACTION_PROFILE_CHANGED,
                Intents.ACTION_PROFILE_UPDATE_COMPLETED, Intents.ACTION_PROFILE_UPDATE_FAILED
            ).forEach(::addAction)
        }
        // The services send these to this package only (sendBroadcastSelf).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)
        // Started at once, so main() has set up what onResume reads before onResume runs.
        launch(Dispatchers.Main.immediate) { main() }
    }

    override fun onStart() {
        super.onStart()
        // Sent on every start, including returns from other screens, which is how subclasses know
        // to reload.
        events.trySend(Event.ActivityStart)
    }

    override fun onDestroy() {
        // Unregistering first stops new events; cancel() then ends main() and any coroutine it
        // launched before the activity goes away.
        unregisterReceiver(receiver)
        cancel()
        super.onDestroy()
    }

    /**
     * The events that main() loops see; the update results carry the profile UUID from the
     * broadcast, possibly null.
     */
    sealed class Event {
        object ActivityStart : Event()
        object ServiceRecreated : Event()
        object ClashStop : Event()
        object ClashStart : Event()
        object ProfileLoaded : Event()
        object ProfileChanged : Event()
        data class ProfileUpdateCompleted(val uuid: UUID?) : Event()
        data class ProfileUpdateFailed(val uuid: UUID?) : Event()
    }

    companion object {
        /**
         * Shared by every BaseActivity instance and written from the receiver, hence volatile.
         */
        @Volatile
        private var running = false
        /**
         * Process-wide, so result keys stay distinct across activities.
         */
        private val requestKey = AtomicInteger()
    }
}
