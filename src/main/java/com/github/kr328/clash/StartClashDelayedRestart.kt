/*
 * Waits two seconds, then calls startClash again if the design is non-null.
 */
package com.github.kr328.clash

import kotlinx.coroutines.delay

internal class StartClashDelayedRestart(private val activity: MainActivity) {
    suspend fun run() {
        delay(2000)
        activity.design?.let { activity.startClash(it) }
    }
}
