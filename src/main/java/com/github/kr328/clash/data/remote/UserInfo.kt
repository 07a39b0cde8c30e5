/*
 * Plain immutable data holder for a user record: id and email are required, and every other field
 * may be null.
 */
package com.github.kr328.clash.data.remote

data class UserInfo(
    val id: Int,
    val email: String,
    val balance: Double?,
    val commission_balance: Double?,
    val discount: Int?,
    val expired_at: Long?,
    val banned: Int?,
    val remind_expire: Int?,
    val remind_traffic: Int?,
    val token: String?,
    val uuid: String?
)
