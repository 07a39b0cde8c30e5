package com.github.kr328.clash.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** A channel that yields the current time every [period] ms while the scope lives. */
fun CoroutineScope.ticker(period: Long): ReceiveChannel<Long> {
    val channel = Channel<Long>(Channel.CONFLATED)

    launch {
        try {
            while (isActive) {
                delay(period)
                channel.send(System.currentTimeMillis())
            }
        } finally {
            channel.close()
        }
    }

    return channel
}
