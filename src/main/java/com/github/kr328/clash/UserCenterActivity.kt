/*
 * Screen of account actions: it opens the order, invite and traffic-log screens, opens a website
 * in the browser, and logs the user out. Opening the website resolves a URL off the main thread.
 * It tries the guest config first, then the user config, then the configured base URL with its API
 * suffix stripped. An empty string means failure and shows a toast. Logout asks for confirmation,
 * clears local user state in a fixed order, then restarts the login screen in a fresh task.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.config.AppConfig
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.design.R.string
import com.github.kr328.clash.design.view.LargeActionLabel
import com.github.kr328.clash.ui.activity.InviteActivity
import com.github.kr328.clash.ui.auth.LoginActivity
import com.github.kr328.clash.util.SubscriptionImporter
import com.github.kr328.clash.util.stopClashService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 个人中心页面
 * 包含：我的订单、我的邀请、返回官网、流量日志、退出登录
 */
class UserCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        
        setupToolbar()
        setupViews()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "个人中心"
        }
        // Tapping the toolbar's navigation icon simply finishes this screen and returns to
        // whatever is below it.
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupViews() {
        // 我的订单
        findViewById<LargeActionLabel>(R.id.action_my_orders).setOnClickListener {
            startActivity(Intent(this, OrdersActivity::class.java))
        }

        // 我的邀请
        findViewById<LargeActionLabel>(R.id.action_my_invite).setOnClickListener {
            startActivity(Intent(this, InviteActivity::class.java))
        }

        // 返回官网
        findViewById<LargeActionLabel>(R.id.action_open_website).setOnClickListener {
            openWebsite()
        }

        // 流量日志
        findViewById<LargeActionLabel>(R.id.action_traffic_log).setOnClickListener {
            startActivity(Intent(this, TrafficLogActivity::class.java))
        }

        // 退出登录
        findViewById<LargeActionLabel>(R.id.action_logout).setOnClickListener {
            logout()
        }
    }

    /**
     * 打开官网
     * 从 API 获取 app_url
     */
    private fun openWebsite() {
        // lifecycleScope runs on the main thread, so the toast and startActivity after the
        // suspending fetch are on the UI thread. The coroutine is cancelled if the activity is
        // destroyed mid-request.
        lifecycleScope.launch {
            try {
                val siteUrl = fetchSiteUrl()
                // An empty string is fetchSiteUrl's failure value, so it shows a toast instead of
                // launching the browser.
                if (siteUrl.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl))
                    startActivity(intent)
                } else {
                    Toast.makeText(this@UserCenterActivity, "无法获取官网地址", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Also catches startActivity failures, such as no installed app able to handle the
                // URL.
                Toast.makeText(this@UserCenterActivity, "打开官网失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 获取站点 URL
     */
    private suspend fun fetchSiteUrl(): String {
        return withContext(Dispatchers.IO) {
            try {
                // 尝试从 guest config 获取
                val guestResponse = runCatching { NetworkModule.siteUrlApi.getGuestConfig() }.getOrNull()
                guestResponse?.data?.let {
                    // Only a null appUrl falls back to siteUrl. An empty appUrl fails the check
                    // below, and the next source is tried.
                    val url = it.appUrl ?: it.siteUrl
                    if (!url.isNullOrEmpty()) {
                        // The labelled return leaves the whole withContext block with this URL,
                        // skipping the later sources.
                        return@withContext url
                    }
                }
                
                // 如果 guest config 没有，尝试从用户配置获取
                val userResponse = runCatching { NetworkModule.siteUrlApi.getUserConfig() }.getOrNull()
                userResponse?.data?.let {
                    val url = it.appUrl ?: it.siteUrl
                    if (!url.isNullOrEmpty()) {
                        return@withContext url
                    }
                }
                
                // 返回默认的后端 URL（去除 /api 相关后缀）
                return@withContext AppConfig.currentBaseUrl
                    .removeSuffix("/api/v1/")
                    .removeSuffix("/api/v1")
                    .removeSuffix("/api")
            } catch (e: Exception) {
                // Errors escaping the individual requests are logged and mapped to an empty
                // string, which openWebsite reports as a toast.
                Log.e("UserCenterActivity", "获取站点URL失败", e)
                return@withContext ""
            }
        }
    }

    /**
     * 退出登录
     * 清理用户相关数据（认证信息、订阅配置、通知状态）
     */
    private fun logout() {
        // Nothing is cleared unless the positive button is pressed. Cancel just dismisses the
        // dialog.
        AlertDialog.Builder(this)
            .setTitle(string.logout)
            .setMessage(string.logout_confirm_message)
            .setPositiveButton(string.ok) { _, _ ->
                // 清理所有数据
                lifecycleScope.launch {
                    // The cleanup steps run one after another. A throw in any step skips the
                    // remaining ones and lands in the catch, which clears only the auth data.
                    try {
                        // 1. 停止 VPN 服务
                        this@UserCenterActivity.stopClashService()

                        // 2. 清除面板导入的配置
                        SubscriptionImporter.clearPanelProfiles(this@UserCenterActivity)

                        // 3. 清理认证信息
                        val authStorage = AuthStorage(this@UserCenterActivity)
                        authStorage.clearAuthData()

                        // 4. 清理通知相关数据
                        getSharedPreferences("announcements", MODE_PRIVATE)
                            .edit()
                            .clear()
                            .apply()

                        Log.d("UserCenterActivity", "✅ 所有用户数据已清除")

                        // 跳转到登录页面
                        withContext(Dispatchers.Main) {
                            val intent = LoginActivity::class.intent.apply {
                                // CLEAR_TASK with NEW_TASK removes every activity in the task, so
                                // Back from the login screen cannot return to logged-in screens.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            }
                            startActivity(intent)
                            finish()
                        }
                    } catch (e: Exception) {
                        // On this path, panel profiles and announcement preferences may remain.
                        // Only auth data is retried before navigating.
                        Log.e("UserCenterActivity", "退出登录时发生错误", e)
                        // 即使有错误，也要清除认证信息并继续退出
                        AuthStorage(this@UserCenterActivity).clearAuthData()
                        // Same navigation as the success path, so the user always ends on the
                        // login screen after confirming logout.
                        withContext(Dispatchers.Main) {
                            val intent = LoginActivity::class.intent.apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            }
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
            .setNegativeButton(string.cancel, null)
            .show()
    }
}
