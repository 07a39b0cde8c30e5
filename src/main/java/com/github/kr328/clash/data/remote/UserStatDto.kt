/*
 * Holds three traffic counters, built from a list by fromArray, and derives used, remaining and
 * percent values from u, d and transfer_enable on each read.
 */
package com.github.kr328.clash.data.remote

/**
 * [u, d, transfer_enable]
 */
data class UserStatDto(
    val u: Long,                 // Upload traffic(bytes)
    val d: Long,                 // Download traffic(bytes)
    val transfer_enable: Long    // traffic(bytes)
) {
    companion object {
        /**
         * Returns null when the list has fewer than three elements, and ignores any extra
         * elements.
         */
        fun fromArray(arr: List<Long>): UserStatDto? {
            if (arr.size < 3) return null
            return UserStatDto(u = arr[0], d = arr[1], transfer_enable = arr[2])
        }
    }

    /** Used traffic (bytes) */
    val usedTraffic: Long
        get() = u + d

    /** Remaining traffic（bytes） */
    val remainingTraffic: Long
        get() = (transfer_enable - usedTraffic).coerceAtLeast(0L)

    /** Traffic usage percent, 0~100 */
    val usagePercent: Int
        get() {
            // A zero or negative quota yields 0 rather than dividing by it.
            if (transfer_enable <= 0) return 0
            // Example: 300 used of 1000 gives 30, and toInt truncates toward zero.
            val pct = (usedTraffic.toDouble() / transfer_enable.toDouble() * 100).toInt()
            return pct.coerceIn(0, 100)
        }

    /**
     * Formats traffic as GB
     * e.g. 1073741824 -> "1.0GB"
     */
    fun formatTraffic(bytes: Long): String {
        if (bytes == 0L) return "0.0GB"
        val gb = bytes.toDouble() / 1073741824.0
        return "%.1fGB".format(gb)
    }
}
