/*
 * Gson model of the site's public settings: URLs, logo, description, terms link, email
 * verification and invite rules, allowed email suffixes, and a Windows client version and download
 * link. Every field is nullable, so any key missing from the JSON stays null.
 */
package com.github.kr328.clash.data.api

import com.google.gson.annotations.SerializedName

data class SiteConfig(
    @SerializedName("app_url") val appUrl: String? = null,
    @SerializedName("site_url") val siteUrl: String? = null,
    @SerializedName("app_description") val appDescription: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("tos_url") val tosUrl: String? = null,
    @SerializedName("is_email_verify") val isEmailVerify: Boolean? = null,
    @SerializedName("is_invite_force") val isInviteForce: Boolean? = null,
    @SerializedName("email_whitelist_suffix") val emailWhitelistSuffix: List<String>? = null,
    @SerializedName("windows_version") val windowsVersion: String? = null,
    @SerializedName("windows_download_url") val windowsDownloadUrl: String? = null
)
