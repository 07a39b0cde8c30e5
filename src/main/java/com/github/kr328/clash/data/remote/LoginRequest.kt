/*
 * Request body carrying the email and password used to log in.
 */
package com.github.kr328.clash.data.remote

data class LoginRequest(
    val email: String,
    val password: String
)
