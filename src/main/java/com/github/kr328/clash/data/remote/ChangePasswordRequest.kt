/*
 * Body for changePassword, carrying the old and new passwords as snake_case fields.
 */
package com.github.kr328.clash.data.remote

data class ChangePasswordRequest(
    val old_password: String,
    val new_password: String
)
