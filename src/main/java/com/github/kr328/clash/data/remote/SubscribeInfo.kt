/*
 * Subscription details returned by getSubscribe. Every field is nullable, so callers must handle
 * any value being absent.
 */
package com.github.kr328.clash.data.remote

data class SubscribeInfo(
    val plan_id: Int?,
    val token: String?,
    val expired_at: Long?,
    val u: Long?,
    val d: Long?,
    val transfer_enable: Long?,
    val device_limit: Int?,
    val email: String?,
    val uuid: String?,
    val subscribe_url: String?,
    val reset_day: Int?,
    val allow_new_period: String?
)
