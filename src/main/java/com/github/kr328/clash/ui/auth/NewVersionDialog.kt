/*
 * Shows the login screen's update prompt naming the server version, passing the download URL
 * along, when run as a suspend lambda.
 */
package com.github.kr328.clash.ui.auth

import kotlinx.coroutines.CoroutineScope

internal class NewVersionDialog(
    private val activity: LoginActivity,
    private val serverVersion: String,
    private val downloadUrl: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.showUpdateDialog(
            "发现新版本 $serverVersion\n\n是否立即更新？",
            downloadUrl,
        )
    }
}
