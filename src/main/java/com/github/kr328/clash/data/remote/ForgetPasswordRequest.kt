/*
 * Request body for resetting a password with an email verification code.
 */
package com.github.kr328.clash.data.remote

data class ForgetPasswordRequest(
    val email: String,
    val password: String,
    val password_confirmation: String,
    val code: String
)
