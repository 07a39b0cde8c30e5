/*
 * Data holder for plan and traffic figures, with every field nullable.
 */
package com.github.kr328.clash.data.remote

data class UserStatInfo(
    val plan_id: Int?,
    val plan_name: String?,
    val transfer_enable: Long?,
    val u: Long?,
    val d: Long?,
    val expired_at: Long?
)
