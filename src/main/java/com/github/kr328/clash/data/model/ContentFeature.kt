/*
 * Pairs a feature name with a flag saying whether it is supported.
 */
package com.github.kr328.clash.data.model

data class ContentFeature(
    val feature: String,
    val support: Boolean
)
