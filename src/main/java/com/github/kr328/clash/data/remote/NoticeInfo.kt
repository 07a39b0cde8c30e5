/*
 * Holds one notice, the element type of the panel's notice-list response.
 */
package com.github.kr328.clash.data.remote

data class NoticeInfo(
    val id: Int,
    val title: String,
    val content: String,
    val img_url: String?,
    val tags: List<String>?,
    val created_at: Long,
    val updated_at: Long
)
