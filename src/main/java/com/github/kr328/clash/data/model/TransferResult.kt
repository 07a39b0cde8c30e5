/*
 * Gson-mapped values for balance and commission_balance, both declared as non-null doubles.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class TransferResult(
    @SerializedName("balance")
    val balance: Double,
    @SerializedName("commission_balance")
    val commissionBalance: Double
)
