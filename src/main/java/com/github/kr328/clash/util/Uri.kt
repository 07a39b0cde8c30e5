/*
 * Takes the last "/"-separated part of the scheme-specific part; "//h/a/b.yaml" gives "b.yaml".
 */
package com.github.kr328.clash.util

import android.net.Uri

fun Uri.getFileName(): String? {
    return schemeSpecificPart.split("/").lastOrNull()
}
