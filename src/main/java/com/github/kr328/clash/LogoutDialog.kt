/*
 * Shows a logout confirmation dialog. Its OK button runs a coroutine in the activity's lifecycle
 * scope that stops the running service, clears the panel profiles, the stored auth data and the
 * announcement preferences, and then replaces the task with the login screen. Cancel only
 * dismisses the dialog.
 */
package com.github.kr328.clash

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.design.R
import com.github.kr328.clash.util.SubscriptionImporter
import com.github.kr328.clash.util.stopClashService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MainActivity.logoutDialog(): AlertDialog {
    return AlertDialog.Builder(this)
        .setTitle(R.string.logout)
        .setMessage(R.string.logout_confirm_message)
        .setPositiveButton(R.string.ok) { _, _ ->
            // 使用协程异步执行，避免阻塞UI
            lifecycleScope.launch {
                // An exception skips the later clearing steps, but the catch block still clears the
                // login and redirects to login.
                try {
                    // 1. 停止VPN服务（如果正在运行）
                    if (clashRunning) {
                        // The service is stopped only when clashRunning is true, so logging out
                        // with it already off skips this step.
                        stopClashService()
                    }
                    
                    // 2. 清除面板配置
                    SubscriptionImporter.clearPanelProfiles(this@logoutDialog)
                    
                    // 3. 清除用户数据
                    val authStorage = AuthStorage(this@logoutDialog)
                    authStorage.clearAuthData()
                    
                    // 4. 清除公告记录
                    val announcementPrefs = getSharedPreferences("announcements", android.content.Context.MODE_PRIVATE)
                    // clear drops every key in the announcements file, so no announcement record
                    // carries over to the next login; apply writes it in the background.
                    announcementPrefs.edit().clear().apply()
                    
                    Log.d("MainActivity", "✅ 所有用户数据已清除")
                    
                    // 5. 在主线程跳转到登录页面
                    withContext(Dispatchers.Main) {
                        // This must be the last step: redirectToLogin finishes this activity,
                        // which ends the lifecycle scope running this coroutine.
                        redirectToLogin()
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "退出登录时发生错误", e)
                    AuthStorage(this@logoutDialog).clearAuthData()
                    withContext(Dispatchers.Main) {
                        // 即使出错也尝试跳转
                        redirectToLogin()
                    }
                }
            }
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
