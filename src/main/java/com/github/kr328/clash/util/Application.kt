/*
 * Checks that the installed APK files hold libclash.so for at least one ABI that the device
 * supports.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.os.Build
import java.io.File
import java.util.zip.ZipFile

fun Context.verifyApk(): Boolean {
    return try {
        // When split APKs exist, only the split paths are scanned and the base sourceDir is
        // skipped.
        val sourceDir = applicationInfo.splitSourceDirs ?: arrayOf(applicationInfo.sourceDir)

        val libs = Build.SUPPORTED_ABIS.toSet()

        val installed = sourceDir
            .asSequence()
            .filter { File(it).exists() }
            .flatMap { ZipFile(it).use { zip -> zip.entries().toList() }.asSequence() }
            .mapNotNull {
                // Captures the ABI directory, so lib/arm64-v8a/libclash.so yields arm64-v8a.
                Regex("lib/(\\S+)/libclash.so")
                    .matchEntire(it.name)
            }
            .mapNotNull { it.groups[1]?.value }
            .toSet()

        libs.intersect(installed).isNotEmpty()
    } catch (e: Exception) {
        // Any error while reading the files counts as a failed check.
        false
    }
}
