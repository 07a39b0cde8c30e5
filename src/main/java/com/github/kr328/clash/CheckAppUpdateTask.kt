/*
 * Checks the panel API for a newer Android release and offers it in a dialog on the main activity.
 * The package's version name is read, the version request runs on the IO dispatcher, and the
 * result is compared with the activity's compareVersions. Only a reply with code 0, data, and both
 * version and link set can lead to the dialog, which is shown on the main thread. Every exception
 * is logged and swallowed, so a failed check leaves the screen as it is.
 */
package com.github.kr328.clash

import android.util.Log

import com.github.kr328.clash.data.remote.NetworkModule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CheckAppUpdateTask(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            Log.d("MainActivity", "🔍 开始检查应用更新...")
            val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val currentVersion = pInfo.versionName
            Log.d("MainActivity", "📱 当前应用版本: $currentVersion")

            val response = withContext(Dispatchers.IO) {
                NetworkModule.panelApi.getAppVersion()
            }

            if (response.code != 0 || response.data == null) {
                Log.w("MainActivity", "⚠️ 获取版本信息失败: code=${response.code}, message=${response.message}")
                return
            }

            val data = response.data
            val serverVersion = data.android_version
            val downloadUrl = data.android_download_url

            Log.d("MainActivity", "✅ 后台版本: $serverVersion, 下载链接: $downloadUrl")

            // 如果后台未配置 Android 版本信息，不进行检查
            if (serverVersion.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) {
                Log.d("MainActivity", "ℹ️ 后台未配置 Android 版本信息")
                return
            }

            // 比较版本号
            val isNewer = activity.compareVersions(serverVersion, currentVersion ?: "0.0.0") > 0

            if (isNewer) {
                Log.d("MainActivity", "🎉 发现新版本: $serverVersion")
                withContext(Dispatchers.Main) {
                    activity.showUpdateDialog("发现新版本 $serverVersion\n\n是否立即更新？", downloadUrl)
                }
            } else {
                Log.d("MainActivity", "✓ 当前已是最新版本")
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ 检查更新异常: ${e.message}", e)
        }
    }
}
