/*
 * Request body serialized by Gson with the amount under transfer_amount.
 */
package com.github.kr328.clash.data.model

import com.google.gson.annotations.SerializedName

data class TransferRequest(
    @SerializedName("transfer_amount")
    val transferAmount: Double
)
