/*
 * Registration fields; the invite and email codes are optional and default to null.
 */
package com.github.kr328.clash.data.remote

data class RegisterRequest(
    val email: String,
    val password: String,
    val password_confirmation: String,
    val invite_code: String? = null,
    val email_code: String? = null
)
