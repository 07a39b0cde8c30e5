/*
 * Holds one log line: its severity level, timestamp and text.
 */
package com.github.kr328.clash.core.model

import java.util.Date

data class LogMessage(
    val level: Level,
    val time: Date,
    val message: String,
) {
    enum class Level {
        Debug, Info, Warning, Error, Silent, Unknown
    }
}
