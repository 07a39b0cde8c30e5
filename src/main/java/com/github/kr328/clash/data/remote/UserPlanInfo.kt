package com.github.kr328.clash.data.remote

/**
 * User plan info
 */
data class UserPlanInfo(
    val plan_id: Int?,
    val plan_name: String?,
    val group_id: Int?,
    val expired_at: Long?,       // Expiry time, may be null
    val u: Long,                 // Upload traffic(bytes)
    val d: Long,                 // Download traffic(bytes)
    val transfer_enable: Long,   // traffic(bytes)
    val balance: Double?,
    val commission_balance: Double?
)
