/*
 * Payload holding one required boolean, is_login, mapped by its field name.
 */
package com.github.kr328.clash.data.remote

data class CheckLoginData(
    val is_login: Boolean
)
