/*
 * Lists saved capture files and offers to start a new capture or delete them all. The list is
 * reloaded on every ActivityStart event and after deleting. Starting a capture launches
 * LogcatService in the foreground, switches to the live view and closes this screen. queryLogs
 * lists regular files in the logs folder, newest first by modification time, and yields an empty
 * list when the folder can't be listed.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.compat.startForegroundServiceCompat
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.LogsDesign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import java.io.File

class LogsActivity : BaseActivity<LogsDesign>() {
    override suspend fun main() {
        val design = LogsDesign(this)

        setContentDesign(design)

        while (isActive) {
            select<Unit> {
                events.onReceive {
                    if (it == Event.ActivityStart)
                        design.patchLogs(queryLogs())
                }
                design.requests.onReceive {
                    when (it) {
                        LogsDesign.Request.StartLogcat -> {
                            startForegroundServiceCompat(LogcatService::class.intent)
                            startActivity(LogcatActivity::class.intent)
                            finish()
                        }
                        LogsDesign.Request.DeleteAll -> {
                            withContext(Dispatchers.IO) {
                                // listFiles returns null when the folder doesn't exist, in which
                                // case nothing is deleted.
                                LogcatService.logsDir(this@LogsActivity).listFiles()?.forEach(File::delete)
                            }
                            design.patchLogs(queryLogs())
                        }
                    }
                }
            }
        }
    }

    private suspend fun queryLogs(): List<File> = withContext(Dispatchers.IO) {
        LogcatService.logsDir(this@LogsActivity).listFiles()
            ?.filter(File::isFile)
            ?.sortedByDescending(File::lastModified)
            ?: emptyList()
    }
}
