/*
 * Maps the JSON key name onto siteName, which may be null.
 */
package com.github.kr328.clash.data.remote

import com.google.gson.annotations.SerializedName

data class SiteConfigData(
    @SerializedName("name") val siteName: String?
)
