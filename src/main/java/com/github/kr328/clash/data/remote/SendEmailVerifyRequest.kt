/*
 * Holds the email for a verification send, with isforget defaulting to 0.
 */
package com.github.kr328.clash.data.remote

data class SendEmailVerifyRequest(
    val email: String,
    val isforget: Int = 0
)
