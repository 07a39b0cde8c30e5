/*
 * Per-platform version strings and download URLs, each nullable, keyed by snake_case JSON field
 * names.
 */
package com.github.kr328.clash.data.remote

data class AppVersionData(
    val windows_version: String?,
    val windows_download_url: String?,
    val macos_version: String?,
    val macos_download_url: String?,
    val android_version: String?,
    val android_download_url: String?
)
