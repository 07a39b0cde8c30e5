/*
 * Live view of a capture in progress: once per second it reads the lines LogcatService has written
 * since the last read and appends them to the design. The offset starts at zero, so the first tick
 * shows the file from the start, and it advances only past whole lines. The Stop request ends the
 * service and switches to the saved logs list.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.design.LogcatDesign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

/** Shows what LogcatService captures, read from its file as it grows. */
class LogcatActivity : BaseActivity<LogcatDesign>() {
    override suspend fun main() {
        val design = LogcatDesign(this)

        setContentDesign(design)

        val ticks = ticker(1000)
        var offset = 0L

        while (isActive) {
            select<Unit> {
                design.requests.onReceive {
                    when (it) {
                        LogcatDesign.Request.Stop -> {
                            stopService(LogcatService::class.intent)
                            startActivity(LogsActivity::class.intent)
                            finish()
                        }
                    }
                }
                ticks.onReceive {
                    val file = LogcatService.file
                    // Nothing is read while the service is not capturing, even though file still
                    // names the last capture.
                    if (file != null && LogcatService.running) {
                        val (messages, next) = withContext(Dispatchers.IO) {
                            LogcatService.readMessages(file, offset)
                        }
                        offset = next
                        design.appendMessages(messages)
                    }
                }
            }
        }
    }
}
