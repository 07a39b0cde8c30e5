/*
 * Generic reply envelope with a code, optional message and typed data payload.
 */
package com.github.kr328.clash.data.remote

data class ApiResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null
)
