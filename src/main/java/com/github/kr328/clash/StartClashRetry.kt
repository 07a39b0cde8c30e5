/*
 * Calls startClash at once with the design, and skips the call when design is null.
 */
package com.github.kr328.clash

internal class StartClashRetry(private val activity: MainActivity) {
    suspend fun run() {
        activity.design?.let { activity.startClash(it) }
    }
}
