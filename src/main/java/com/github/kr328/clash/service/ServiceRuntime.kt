/*
 * Wraps a foreground service's engine lifecycle in three calls. create() initialises Global, goes
 * foreground with a notification titled by the app name, and registers the stop receiver, so it
 * must come before start(). start() loads the active profile off the main thread, retitles the
 * notification with the profile name, runs the caller's hook and broadcasts. destroy() undoes all
 * of this. A stop request and a failed start both end in stopSelf, so cleanup goes through the
 * service's onDestroy.
 */
package com.github.kr328.clash.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What ClashService and TunService share: the foreground notification, the stop request
 * receiver, loading the active profile into the engine and the started/stopped broadcasts.
 */
internal class ServiceRuntime(private val service: Service, private val notificationId: Int) {
    /**
     * Main dispatcher, so start's steps after the load run on the main thread. SupervisorJob keeps
     * one failed child from cancelling the whole scope. destroy cancels it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Registered in create for ACTION_CLASH_REQUEST_STOP. stopSelf leads the service to onDestroy
     * and so to destroy.
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            service.stopSelf()
        }
    }

    fun create() {
        Global.init(service.application)

        // A notification is needed at once. Its title falls back to the app name because no
        // profile is loaded yet.
        service.startForeground(notificationId, notification(null))

        ContextCompat.registerReceiver(
            service, stopReceiver, IntentFilter(Intents.ACTION_CLASH_REQUEST_STOP), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /** Loads the active profile, then tells the app the engine runs; stops the service on failure. */
    fun start(onLoaded: suspend () -> Unit = {}) {
        scope.launch {
            try {
                // If there is no active profile, or it was never imported, this throws and lands
                // in the catch below, which stops the service.
                val active = ProfileManager(service).queryActive()?.takeIf { it.imported }
                    ?: throw IllegalStateException("no active profile")

                // The blocking load runs on IO, and the coroutine resumes on Main afterwards.
                withContext(Dispatchers.IO) { Clash.load(ProfileManager.dirOf(service, active.uuid)) }

                // Uses the same id as the foreground notification, so this replaces it with one
                // titled by the profile name.
                service.getSystemService(NotificationManager::class.java)
                    ?.notify(notificationId, notification(active.name))

                // Runs after the load but before the broadcasts. Listeners therefore hear started
                // only once the hook, such as TunService's tun setup, has returned.
                onLoaded()

                service.sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))
                service.sendBroadcastSelf(
                    Intent(Intents.ACTION_PROFILE_LOADED).putExtra(Intents.EXTRA_UUID, active.uuid.toString())
                )
            } catch (e: Exception) {
                Log.e("ClashService", "start failed: ${e.message}", e)
                service.stopSelf()
            }
        }
    }

    fun destroy() {
        // Cancelled first, so a start still waiting on the load does not go on to notify and
        // broadcast after the stopped broadcast.
        scope.cancel()
        try {
            // Throws IllegalArgumentException if create never registered the receiver.
            service.unregisterReceiver(stopReceiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
        Clash.reset()
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service.sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED))
    }

    /**
     * Called from create and from start. On Android O and up a channel must exist before posting,
     * and creating an existing channel again does not replace it.
     */
    private fun notification(profileName: String?): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    service.getString(R.string.clash_service_status_channel),
                    NotificationManager.IMPORTANCE_MIN
                )
            )
        }

        val launch = service.packageManager.getLaunchIntentForPackage(service.packageName)
        val pending = launch?.let {
            PendingIntent.getActivity(service, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // setOnlyAlertOnce keeps the retitled notification from start from alerting again.
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_service)
            .setColor(ContextCompat.getColor(service, R.color.color_clash))
            .setContentTitle(profileName ?: service.getString(R.string.clash_meta_for_android))
            .setContentText(service.getString(R.string.clash_notification_content))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pending)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "clash_status_channel"
    }
}
