/*
 * Foreground service that writes the proxy log stream into a timestamped file and publishes its
 * state through the companion for the viewer screens. onCreate opens the file and registers a log
 * observer with the proxy; each message is appended and flushed under the service's lock.
 * onDestroy removes the observer, then closes the writer under the same lock with closed set, so a
 * message arriving late is dropped rather than written to a closed stream. readMessages reads the
 * same format back incrementally.
 */
package com.github.kr328.clash

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.service.remote.ILogObserver
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.io.RandomAccessFile
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Captures the proxy service's log messages into a new file under filesDir/logs while it runs.
 * One message per line: time in ms, level and text, separated by tabs.
 */
class LogcatService : Service(), CoroutineScope by MainScope() {
    private lateinit var writer: Writer
    private var closed = false

    override fun onCreate() {
        super.onCreate()

        running = true

        // Names the file by the start time to the second in the US locale, so each capture
        // normally gets its own file.
        val name = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
        val output = File(logsDir(this).apply { mkdirs() }, "clash-$name.log")
        writer = output.bufferedWriter()
        file = output

        startForeground(R.id.nf_logcat_status, createNotification())

        launch {
            withClash {
                setLogObserver(ILogObserver { write(it) })
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system does not recreate the service after killing it, so a capture does not restart
        // on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running = false

        // The observer is cleared before the writer closes; the closed check in write covers any
        // message still in flight.
        launch {
            withClash {
                setLogObserver(null)
            }

            synchronized(this@LogcatService) {
                closed = true
                writer.close()
            }

            // The service scope is cancelled only after cleanup, since the cleanup itself runs in
            // that scope.
            cancel()
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun write(log: LogMessage) {
        synchronized(this) {
            if (closed) return

            // Newlines inside a message become spaces so each message stays one line, which
            // readMessages relies on.
            writer.write("${log.time.time}\t${log.level.name}\t${log.message.replace('\n', ' ')}\n")
            // Flushed per message so the viewer's reads see each line soon after it arrives.
            writer.flush()
        }
    }

    private fun createNotification(): android.app.Notification {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.logcat_status_channel))
                .build()
        )

        // The request code reuses the notification id; newer Android releases require a mutability
        // flag, here FLAG_IMMUTABLE.
        val open = PendingIntent.getActivity(
            this,
            R.id.nf_logcat_status,
            LogcatActivity::class.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_service)
            .setContentTitle(getString(R.string.logcat_capturing))
            .setContentText(getString(R.string.logcat_capturing_summary))
            .setContentIntent(open)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "logcat_channel"

        /** True while capturing. */
        @Volatile
        var running: Boolean = false
            private set

        /** The file of the current (or last) capture. */
        @Volatile
        var file: File? = null
            private set

        /**
         * Shared by the service and LogsActivity so both agree on where captures live.
         */
        fun logsDir(context: Context): File = File(context.filesDir, "logs")

        /** Reads the whole lines of [file] after [offset]; returns them and the new offset. */
        fun readMessages(file: File, offset: Long): Pair<List<LogMessage>, Long> {
            if (!file.exists()) return emptyList<LogMessage>() to offset

            val bytes = RandomAccessFile(file, "r").use {
                it.seek(offset)
                // If the file is now shorter than offset, the length is clamped to zero and
                // nothing is read.
                ByteArray((it.length() - offset).toInt().coerceAtLeast(0)).also(it::readFully)
            }
            // Only bytes up to the last newline are used, so a half-written line waits for the
            // next call. Example: at offset 100 the tail is 1, tab, Info, tab, ok, newline, then
            // 17 (12 bytes); the newline sits at index 9, end is 10, one message is parsed and 110
            // is returned. With no newline, end is 0 and the offset stays put.
            val end = bytes.lastIndexOf('\n'.code.toByte()) + 1

            val messages = String(bytes, 0, end).lineSequence().filter { it.isNotEmpty() }.map { line ->
                val parts = line.split('\t', limit = 3)
                LogMessage(
                    LogMessage.Level.values().firstOrNull { it.name == parts.getOrNull(1) }
                        ?: LogMessage.Level.Unknown,
                    Date(parts[0].toLongOrNull() ?: 0),
                    parts.getOrElse(2) { "" }
                )
            }.toList()

            return messages to offset + end
        }
    }
}
