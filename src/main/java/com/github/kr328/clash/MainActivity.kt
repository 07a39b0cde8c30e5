/*
 * Drives the main screen: `main()` attaches a `MainDesign`, fills it once through `fetch`, then
 * loops forever over activity events, design requests and a one-second ticker that refreshes
 * traffic only while the service runs. Before the proxy may start, `startClash` checks the stored
 * account plan through `checkPlanStatus` and requires an imported active profile, downloading the
 * subscription when none exists. Subscription imports go through `SubscriptionImporter` with up to
 * three attempts, after which `autoSelectProfileIfNeeded` activates the first imported profile.
 * Each resume refreshes account data, then posts `Event.ActivityStart` so the screen reloads.
 * Announcements render as Markdown, and read notice IDs persist in a SharedPreferences string set.
 */
package com.github.kr328.clash

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NoticeInfo
import com.github.kr328.clash.data.repository.UserRepository
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.linkify.LinkifyPlugin
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity<MainDesign>() {
    /**
     * Assigned at the start of `main()`; `refreshUserInfoOnResume` reads it, so any caller must
     * run after that assignment, because reading an unset lateinit throws.
     */
    private lateinit var userRepository: UserRepository
    private var isFirstResume = true  // 标记是否是首次resume

    /**
     * The repository is created before anything else because later resume work depends on it.
     * `setContentDesign` runs before `fetch` so the design is attached before it is filled.
     */
    override suspend fun main() {
        userRepository = UserRepository(this)  // 初始化UserRepository
        val design = MainDesign(this)

        setContentDesign(design)
        // One full fill before the loop, so the screen shows real state before the first event
        // arrives.
        fetch(design)
        design.setSiteName("samplenet")

        // Period of 1000 ms, so traffic updates about once a second while running.
        val ticker = ticker(TimeUnit.SECONDS.toMillis(1))

        // Ends only when the coroutine is cancelled; each iteration handles exactly one ready
        // clause.
        while (isActive) {
            select<Unit> {
                events.onReceive {
                    handleEvent(it, design)
                }
                design.requests.onReceive {
                    handleRequest(it, design)
                }
                // `clashRunning` is re-read on every iteration, so the ticker clause joins or
                // leaves the select as the service starts or stops; while stopped, no traffic
                // query is made.
                if (clashRunning) {
                    ticker.onReceive {
                        fetchTraffic(design)
                    }
                }
            }
        }
    }

    /**
     * Reads tunnel mode and providers from the core, profile data through `withProfile`, and the
     * current proxy, then finishes with `updateUserInfo`, which reads only locally stored account
     * values and makes no network call.
     */
    internal suspend fun fetch(design: MainDesign) {
        // 运行中先取一次流量，卡片显示运行状态时已有转发量
        if (clashRunning) fetchTraffic(design)
        design.setClashRunning(clashRunning)

        // Tunnel state and providers are queried in two separate `withClash` calls, one after the
        // other.
        val state = withClash {
            queryTunnelState()
        }
        val providers = withClash {
            queryProviders()
        }

        design.setMode(state.mode)
        // Only emptiness matters here; an empty provider list turns the providers entry off.
        design.setHasProviders(providers.isNotEmpty())

        withProfile {
            design.fetch(this)
        }

        // When the service is stopped, the proxy shown is always cleared. When it runs, any
        // failure of `currentProxy()` is swallowed and also shown as no proxy, so `fetch` never
        // fails on this step.
        if (!clashRunning) {
            design.setCurrentProxy(null)
        } else {
            try {
                design.setCurrentProxy(withClash { currentProxy() })
            } catch (e: Exception) {
                // 忽略错误
                design.setCurrentProxy(null)
            }
        }

        // 更新用户信息显示
        updateUserInfo(design)
    }

    /**
     * 更新用户信息显示
     */
    private suspend fun updateUserInfo(design: MainDesign) {
        // Builds every shown value from cached `AuthStorage` fields. Missing plan name falls back
        // to the "not subscribed" text, and a missing email falls back to an empty string.
        val authStorage = com.github.kr328.clash.data.local.AuthStorage(this)

        Log.d("DEBUG_UI", "═══════════════════════════════════════")
        Log.d("DEBUG_UI", "🖼️ 更新UI显示:")

        // 直接显示AuthStorage中的值
        val planName = authStorage.planName ?: "未订阅"
        Log.d("DEBUG_UI", "   套餐名称: $planName (原始值: ${authStorage.planName})")

        val userEmail = authStorage.userEmail ?: ""

        // `expiredAt` is in seconds, so it is multiplied by 1000 for `Date`. A value of 0 or less
        // means no end time. In that case the no-time-limit text is shown only if a traffic quota
        // exists; otherwise the expiry text is empty.
        val expiryDate = if (authStorage.expiredAt > 0) {
            val date = Date(authStorage.expiredAt * 1000)
            SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date)
        } else if (authStorage.totalTraffic > 0) {
            "不限时套餐流量用完为止"
        } else {
            ""
        }

        val totalTraffic = authStorage.totalTraffic
        val usedTraffic = authStorage.usedTraffic
        val usedTrafficStr = formatTrafficGB(usedTraffic)
        val totalTrafficStr = formatTrafficGB(totalTraffic)
        // Worked example: 536870912 bytes used of 2147483648 gives 0.25 × 100 = 25. Overuse is
        // clamped to 100. A total of 0 or less yields 0, which avoids dividing by zero.
        val trafficPercentage = if (totalTraffic > 0) {
            ((usedTraffic.toDouble() / totalTraffic.toDouble()) * 100).toInt().coerceIn(0, 100)
        } else {
            0
        }

        Log.d("DEBUG_UI", "   用户邮箱: $userEmail")
        Log.d("DEBUG_UI", "   到期时间: $expiryDate (timestamp: ${authStorage.expiredAt})")
        Log.d("DEBUG_UI", "   已用流量: $usedTrafficStr (${usedTraffic} bytes)")
        Log.d("DEBUG_UI", "   总流量: $totalTrafficStr (${totalTraffic} bytes)")
        Log.d("DEBUG_UI", "   使用百分比: $trafficPercentage%")
        Log.d("DEBUG_UI", "═══════════════════════════════════════")

        // All six values go to the design in one call, so a partly updated card is never shown.
        design.setUserInfo(planName, userEmail, expiryDate, usedTrafficStr, totalTrafficStr, trafficPercentage)
    }

    /**
     * 将字节转换为GB格式
     * @param bytes 字节数
     * @return 格式化后的GB字符串（保留一位小数）
     */
    private fun formatTrafficGB(bytes: Long): String {
        // 1_073_741_824 is 2^30, so this counts binary gigabytes. For example, 1610612736 bytes
        // gives 1.5, which prints as "1.5GB".
        val gb = bytes.toDouble() / 1_073_741_824.0
        // `String.format` without a locale uses the device default, so the decimal separator can
        // be a comma on some locales.
        return String.format("%.1fGB", gb)
    }

    /**
     * Called on every tick while running, and once from `fetch`; the design reads the counters
     * from the core session it is handed.
     */
    private suspend fun fetchTraffic(design: MainDesign) {
        withClash {
            design.updateTraffic(this)
        }
    }

    /**
     * 安全启动代理服务：检查套餐状态、配置文件和节点数据
     */
    internal suspend fun startClash(design: MainDesign) {
        // 1. 检查用户套餐状态
        val authStorage = com.github.kr328.clash.data.local.AuthStorage(this)

        // Only status 1 falls through, because the `when` has no branch for it. Statuses 0, -1 and
        // -2 each show their dialog and end the start attempt.
        when (checkPlanStatus(authStorage)) {
            0 -> {
                showNoPlanDialog()
                return
            }
            -1 -> {
                showExpiredPlanDialog()
                return
            }
            -2 -> {
                showNoTrafficDialog()
                return
            }
        }

        // 2. 检查是否有激活的配置
        val active = withProfile { queryActive() }
        // A profile that exists but is not imported counts as unusable. Every branch below returns
        // without starting the service, so the user must tap connect again after a download.
        if (active == null || !active.imported) {
            val allProfiles = withProfile { queryAll() }
            if (allProfiles.isEmpty()) {
                // 如果没有配置,尝试下载订阅
                Log.w("MainActivity", "⚠️ 没有找到任何配置文件,尝试下载订阅...")
                var progressDialog: AlertDialog? = null
                // The dialog is built on the main thread and kept in a variable so both the
                // success path and the catch block can dismiss it.
                withContext(Dispatchers.Main) {
                    progressDialog = AlertDialog.Builder(this@MainActivity)
                        .setMessage("正在下载订阅...")
                        .setCancelable(false)
                        .show()
                }
                try {
                    // May throw when the link is empty, the request fails, or authorisation fails
                    // twice; the catch turns any of these into a long toast.
                    refreshSubscriptionProfile()
                    // Re-queried after the download, because the refresh may have created and
                    // auto-selected a profile.
                    val newActive = withProfile { queryActive() }
                    withContext(Dispatchers.Main) {
                        progressDialog?.dismiss()
                    }
                    if (newActive != null && newActive.imported) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@MainActivity, "订阅下载完成,请再次点击连接", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Log.e("MainActivity", "❌ 订阅下载后仍无可用配置")
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@MainActivity, "订阅下载后仍无可用配置", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "❌ 下载订阅失败: ${e.message}", e)
                    withContext(Dispatchers.Main) {
                        progressDialog?.dismiss()
                        Toast.makeText(this@MainActivity, "下载订阅失败: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                // Imported profiles exist but none is active, so the user is sent to pick one
                // instead of downloading again.
                val hasImported = allProfiles.any { it.imported }
                if (hasImported) {
                    // 有配置但未激活,提示去选择
                    Log.w("MainActivity", "⚠️ 有配置但未激活")
                    // The toast's action opens `ProfilesActivity`, where an imported profile can
                    // be made active.
                    design.showToast(R.string.no_profile_selected, ToastDuration.Long) {
                        setAction(R.string.profiles) {
                            startActivity(ProfilesActivity::class.intent)
                        }
                    }
                } else {
                    // 配置正在下载中
                    Log.w("MainActivity", "⚠️ 配置正在下载中: ${allProfiles.map { "${it.name}(imported=${it.imported})" }}")
                    // Profiles exist but none is imported yet, so the same download-and-recheck
                    // flow runs with different texts.
                    var progressDialog: AlertDialog? = null
                    withContext(Dispatchers.Main) {
                        progressDialog = AlertDialog.Builder(this@MainActivity)
                            .setMessage("正在下载配置...")
                            .setCancelable(false)
                            .show()
                    }
                    try {
                        refreshSubscriptionProfile()
                        val newActive = withProfile { queryActive() }
                        withContext(Dispatchers.Main) {
                            progressDialog?.dismiss()
                        }
                        if (newActive != null && newActive.imported) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(this@MainActivity, "配置下载完成,请再次点击连接", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Log.e("MainActivity", "❌ 配置下载失败")
                            withContext(Dispatchers.Main) {
                                Toast.makeText(this@MainActivity, "配置下载失败", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("MainActivity", "❌ 下载订阅失败: ${e.message}", e)
                        withContext(Dispatchers.Main) {
                            progressDialog?.dismiss()
                            Toast.makeText(this@MainActivity, "下载订阅失败: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            return
        }

        // 3. 启动代理服务
        val intent = startClashService() ?: return
        try {
            val result = startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
            if (result.resultCode == RESULT_OK) {
                startClashService()
            }
        } catch (e: Exception) {
            // `design` may be null here, in which case nothing is shown.
            this.design?.showToast(R.string.unable_to_start_vpn, ToastDuration.Long)
        }
    }

    /**
     * 如果没有激活的配置,自动选中第一个已导入的配置
     */
    private suspend fun autoSelectProfileIfNeeded() {
        // Returns early when any profile is active, so it never replaces the user's choice. It
        // also skips when the plan status is anything but 1. Every exception is logged and
        // swallowed, so callers carry on.
        try {
            val active = withProfile { queryActive() }
            if (active != null) {
                Log.d("MainActivity", "✅ 已有活动配置: ${active.name}")
                return
            }

            // 检查套餐状态
            val authStorage = com.github.kr328.clash.data.local.AuthStorage(this)
            if (checkPlanStatus(authStorage) != 1) {
                Log.d("MainActivity", "⚠️ 用户无有效套餐，跳过自动选中")
                return
            }

            // 有已导入的配置,自动选中
            val allProfiles = withProfile { queryAll() }
            // "First" follows the order returned by `queryAll()`; only imported profiles qualify.
            val firstImported = allProfiles.firstOrNull { it.imported }
            if (firstImported != null) {
                withProfile { setActive(firstImported) }
                Log.d("MainActivity", "🎯 自动选中配置: ${firstImported.name}")
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MainActivity, "已自动选中配置", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ 自动选中配置失败: ${e.message}", e)
        }
    }

    /**
     * 检查套餐状态
     * @return 0: 无套餐, -1: 套餐过期, -2: 流量耗尽, 1: 套餐有效
     */
    private fun checkPlanStatus(authStorage: com.github.kr328.clash.data.local.AuthStorage): Int {
        // The checks run in order: login, then plan presence, then expiry, then traffic. The first
        // match decides, so an expired plan with no traffic left returns -1, not -2.
        if (!authStorage.isLoggedIn) {
            Log.w("MainActivity", "⚠️ 用户未登录")
            return 0
        }

        val expiredAt = authStorage.expiredAt
        val totalTraffic = authStorage.totalTraffic
        // Stored times are in seconds, so the current time is divided down to seconds as well.
        val currentTimestamp = System.currentTimeMillis() / 1000

        // A plan needs either an end time or a traffic quota. With both at 0 or less the user
        // counts as having no plan, the same result as being logged out.
        if (expiredAt <= 0 && totalTraffic <= 0) {
            Log.w("MainActivity", "⚠️ 用户没有套餐: expiredAt=$expiredAt, totalTraffic=$totalTraffic")
            return 0
        }

        // `expiredAt` 0 means no time limit and skips this check. Example: with now = 1000 and
        // `expiredAt` = 900, the result is -1.
        if (expiredAt > 0 && expiredAt < currentTimestamp) {
            Log.w("MainActivity", "⚠️ 套餐已过期: expiredAt=$expiredAt, now=$currentTimestamp")
            return -1
        }

        val remainingTraffic = authStorage.remainingTraffic
        // Traffic runs out only for plans that have a quota. Example: total 10, remaining 0 gives
        // -2; total 0 never reaches -2.
        if (totalTraffic > 0 && remainingTraffic <= 0) {
            Log.w("MainActivity", "⚠️ 流量已耗尽: remainingTraffic=$remainingTraffic, totalTraffic=$totalTraffic")
            return -2
        }

        Log.d("MainActivity", "✅ 套餐有效: expiredAt=$expiredAt, totalTraffic=$totalTraffic, remainingTraffic=$remainingTraffic")
        return 1
    }

    /**
     * These three helpers switch to the main dispatcher because `startClash` calls them from a
     * coroutine and the dialogs touch views.
     */
    private suspend fun showNoPlanDialog() {
        withContext(Dispatchers.Main) {
            noPlanDialog()
        }
    }

    private suspend fun showExpiredPlanDialog() {
        withContext(Dispatchers.Main) {
            expiredPlanDialog()
        }
    }

    private suspend fun showNoTrafficDialog() {
        withContext(Dispatchers.Main) {
            noTrafficDialog()
        }
    }

    /**
     * The new mode comes from the tunnel's effective mode, not from the stored override. Rule
     * becomes Global, and any other mode becomes Rule. Only the session slot is patched.
     */
    internal suspend fun toggleProxyMode() {
        withClash {
            // The card switches between rule and global mode through the session override.
            val override = queryOverride(Clash.OverrideSlot.Session)
            override.mode = if (queryTunnelState().mode == TunnelState.Mode.Rule) TunnelState.Mode.Global else TunnelState.Mode.Rule
            patchOverride(Clash.OverrideSlot.Session, override)
        }
    }

    internal suspend fun queryAppVersionName(): String {
        return withContext(Dispatchers.IO) {
            // `versionName` can be null, and an empty string is returned instead.
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        }
    }

    /**
     * 处理登出请求
     */
    internal suspend fun handleLogout() {
        // Moves to the main thread so the dialog can be built from any coroutine.
        withContext(Dispatchers.Main) {
            logoutDialog()
        }
    }

    // ==================== 启动引导流程 ====================

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // The launcher is registered during `onCreate`, as AndroidX requires registration before
        // the activity is started.
        super.onCreate(savedInstanceState)
        isFirstResume = true  // 标记首次resume

        // Android 13+ 动态申请通知权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The callback ignores the result, so a denial changes nothing in this screen.
            val requestPermissionLauncher = registerForActivityResult(
                androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
            ) { isGranted ->
                // 权限回调（可选：显示结果）
            }

            // Asks only when not yet granted, so a granted permission never shows the system
            // prompt again.
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Each resume starts three independent jobs in `lifecycleScope`: account refresh without
     * import, popup announcements, and the update check. They may finish in any order.
     */
    override fun onResume() {
        super.onResume()
        Log.d("MainActivity", "========== onResume 开始 ==========")

        if (isFirstResume) {
            isFirstResume = false
            // 首次resume不需要特殊处理
        }

        // 每次进入MainActivity都刷新用户信息
        lifecycleScope.launch {
            refreshUserInfoOnResume(false)
        }

        // 检查是否有弹窗公告需要显示
        lifecycleScope.launch { showDailyPopupAnnouncements() }

        // 检查APP更新
        checkAppUpdate()
    }

    /**
     * 刷新用户信息
     * @param importConfig true表示刷新后继续获取订阅地址并导入节点配置；false表示仅刷新用户信息
     */
    private suspend fun refreshUserInfoOnResume(importConfig: Boolean) {
        // Whether the refresh succeeds or fails, `Event.ActivityStart` is sent so `main()` re-runs
        // `fetch`. `trySend` does not suspend, so an event the channel cannot take is dropped.
        // With `importConfig` false, the method stops right after the refresh.
        try {
            Log.d("MainActivity", "🔄 刷新用户信息和流量统计...")
            // The outcome arrives as a result object; failures are read from `success` and `error`
            // rather than thrown.
            val result = userRepository.refreshUserDataSilently()

            if (!result.success) {
                Log.e("MainActivity", "❌ 刷新失败: ${result.error}")
                events.trySend(Event.ActivityStart)
                return
            }

            Log.d("MainActivity", "✅ 用户信息已刷新")

            // 更新Profile配置区域的UI
            events.trySend(Event.ActivityStart)

            if (!importConfig) {
                // 不需要配置节点，直接返回
                return
            }

            Log.d("MainActivity", "========== 开始自动配置节点流程 ==========")
            Log.d("MainActivity", "🔄 购买成功,开始配置节点...")

            // Shown only on the import path, and dismissed by both the success path and the inner
            // catch.
            var progressDialog: AlertDialog? = null
            withContext(Dispatchers.Main) {
                progressDialog = AlertDialog.Builder(this@MainActivity)
                    .setMessage("正在配置节点...")
                    .setCancelable(false)
                    .show()
            }

            try {
                // 获取订阅地址
                val authStorage = com.github.kr328.clash.data.local.AuthStorage(this)

                // 从API获取订阅地址
                Log.d("MainActivity", "📡 获取订阅地址...")
                val subscribeResponse = withContext(Dispatchers.IO) {
                    com.github.kr328.clash.data.remote.NetworkModule.panelApi.getSubscribe()
                }

                // Needs response code 0 and a non-blank link. The link is saved to storage before
                // import; any other response throws into the inner catch, which shows the failure
                // toast.
                val subscribeUrl = if (subscribeResponse.code == 0 && !subscribeResponse.data?.subscribe_url.isNullOrBlank()) {
                    val url = subscribeResponse.data!!.subscribe_url
                    Log.d("MainActivity", "✅ 订阅地址已获取: ${url.take(50)}...")
                    authStorage.subscribeUrl = url
                    url
                } else {
                    throw Exception("订阅链接获取失败或尚未生成")
                }

                Log.d("MainActivity", "========== 开始导入订阅配置 ==========")
                Log.d("MainActivity", "⬇️ 准备调用 SubscriptionImporter.updateOrCreateSubscription()...")

                // 导入或更新订阅配置 (添加重试机制)
                var uuid: java.util.UUID? = null
                var retryCount = 0
                val maxRetries = 3

                // At most three attempts, with a 2-second pause after each failed one except the
                // last. If all fail, the waits add up to 4 seconds plus three import times.
                while (uuid == null && retryCount < maxRetries) {
                    Log.d("MainActivity", "🔄 尝试导入订阅 (第 ${retryCount + 1} 次)...")
                    val importStartTime = System.currentTimeMillis()
                    uuid = com.github.kr328.clash.util.SubscriptionImporter.updateOrCreateSubscription(this@MainActivity, subscribeUrl)
                    val importDuration = System.currentTimeMillis() - importStartTime
                    Log.d("MainActivity", "⏱️ 导入操作耗时: ${importDuration}ms")

                    if (uuid == null) {
                        retryCount++
                        if (retryCount < maxRetries) {
                            Log.w("MainActivity", "⚠️ 订阅导入失败，2秒后重试 ($retryCount/$maxRetries)...")
                            kotlinx.coroutines.delay(2000)
                        }
                    } else {
                        Log.d("MainActivity", "✅ 订阅导入成功返回 UUID: $uuid")
                    }
                }

                if (uuid == null) {
                    Log.e("MainActivity", "❌ 所有重试均失败")
                    throw Exception("订阅配置导入失败（已重试${maxRetries}次）")
                }

                Log.d("MainActivity", "✅ 订阅配置已成功导入: $uuid")

                // 验证配置文件是否已导入
                Log.d("MainActivity", "🔍 验证配置文件是否已创建...")
                // The UUID is passed in an `AtomicReference`; the check's result is only logged.
                val profileExists = withProfile(RefreshUserInfoProfileExistsCheck(java.util.concurrent.atomic.AtomicReference(uuid)))
                Log.d("MainActivity", "📋 配置文件存在性检查: $profileExists")

                // 等待文件完全写入
                Log.d("MainActivity", "⏳ 等待1秒确保配置文件完全写入...")
                // Fixed 1-second pause between import and selection.
                kotlinx.coroutines.delay(1000)

                // 自动选中配置
                Log.d("MainActivity", "⭐ 自动选中配置...")
                // Activates the first imported profile only when none is active and the plan
                // status is 1.
                autoSelectProfileIfNeeded()

                // 最终验证:确保节点数据已加载
                Log.d("MainActivity", "🔍 最终验证配置和节点数据...")
                // A failed check is only logged; the success toast still follows.
                val verificationSuccess = withProfile(RefreshUserInfoProfilesReadyCheck())
                if (!verificationSuccess) {
                    Log.w("MainActivity", "⚠️ 最终验证未通过，但导入已完成")
                }

                Log.d("MainActivity", "========== 配置流程全部完成 ==========")
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    Toast.makeText(this@MainActivity, "节点配置完成", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                Log.e("MainActivity", "❌ 节点配置失败: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    Toast.makeText(this@MainActivity, "节点配置失败: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ 刷新用户信息失败: ${e.message}", e)
            // 即使失败也要更新UI
            events.trySend(Event.ActivityStart)
        }
    }

    // ==================== 订阅管理 ====================

    /**
     * 更新所有订阅
     */
    internal suspend fun updateAllSubscriptions() {
        // Updates run one after another. The first exception stops the rest and shows a single
        // failure toast.
        try {
            val profiles = withProfile { queryAll() }

            if (profiles.isEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MainActivity, "暂无订阅", Toast.LENGTH_SHORT).show()
                }
                return
            }

            withContext(Dispatchers.Main) {
                // The count comes from the list read above.
                Toast.makeText(this@MainActivity, "正在更新 ${profiles.size} 个订阅...", Toast.LENGTH_SHORT).show()
            }

            profiles.forEach { profile ->
                withProfile { update(profile.uuid) }
            }

        } catch (e: Exception) {
            Log.e("MainActivity", "更新订阅失败: ${e.message}", e)
            withContext(Dispatchers.Main) {
                Toast.makeText(this@MainActivity, "更新订阅失败: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Fetches the current link, saves it if it differs from the stored one, then imports it with
     * up to three attempts 2 seconds apart. A failed import shows a toast and returns without
     * throwing. An empty link throws.
     */
    private suspend fun refreshSubscriptionProfile(retryOnAuthFailure: Boolean = true) {
        val authStorage = com.github.kr328.clash.data.local.AuthStorage(this)
        try {
            Log.d("MainActivity", "📡 获取最新订阅链接...")
            val subscribeResponse = withContext(Dispatchers.IO) {
                com.github.kr328.clash.data.remote.NetworkModule.panelApi.getSubscribe()
            }

            // The same acceptance rule as on the import path: response code 0 and a non-blank
            // link.
            if (subscribeResponse.code == 0 && !subscribeResponse.data?.subscribe_url.isNullOrBlank()) {
                val newSubscribeUrl = subscribeResponse.data!!.subscribe_url

                // 调试日志：对比API返回的URL和本地存储的URL
                val oldSubscribeUrl = authStorage.subscribeUrl
                Log.d("MainActivity", "📝 后端返回的订阅链接: ${newSubscribeUrl.take(50)}...")

                // 检测URL是否变更（可能是Token重置）
                val urlChanged = (newSubscribeUrl != oldSubscribeUrl)

                if (urlChanged) {
                    Log.d("MainActivity", "🔑 订阅链接已变更（可能是Token重置），保存新链接")
                    authStorage.subscribeUrl = newSubscribeUrl
                }

                Log.d("MainActivity", "⬇️ 更新订阅配置...")
                Log.d("MainActivity", "📍 使用订阅链接: ${newSubscribeUrl.take(100)}...")
                Log.d("MainActivity", "🔄 订阅链接已变更: $urlChanged (旧: ${oldSubscribeUrl?.take(50)}, 新: ${newSubscribeUrl.take(50)})")

                // 重试机制
                var uuid: java.util.UUID? = null
                var retryCount = 0
                val maxRetries = 3

                // Same schedule as the import path: three attempts, with the final failure logged
                // instead of followed by a wait.
                while (uuid == null && retryCount < maxRetries) {
                    uuid = com.github.kr328.clash.util.SubscriptionImporter.updateOrCreateSubscription(this@MainActivity, newSubscribeUrl)

                    if (uuid == null) {
                        retryCount++
                        if (retryCount < maxRetries) {
                            Log.w("MainActivity", "⚠️ 订阅导入失败，2秒后重试 ($retryCount/$maxRetries)...")
                            kotlinx.coroutines.delay(2000)
                        } else {
                            Log.e("MainActivity", "❌ 订阅配置更新失败，已重试${maxRetries}次")
                        }
                    }
                }

                if (uuid == null) {
                    Log.e("MainActivity", "❌ 订阅配置更新失败")
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@MainActivity, "订阅配置更新失败", Toast.LENGTH_LONG).show()
                    }
                    return
                }

                Log.d("MainActivity", "✅ 订阅配置已更新: $uuid")

                // 更新成功后，重新加载配置并切换UI
                kotlinx.coroutines.delay(500)
                autoSelectProfileIfNeeded()

                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MainActivity, "订阅配置已更新", Toast.LENGTH_SHORT).show()
                }
            } else {
                Log.w("MainActivity", "⚠️ 订阅链接为空")

                // 智能错误提示
                val userData = authStorage.expiredAt
                val currentTimestamp = System.currentTimeMillis() / 1000

                if (userData > currentTimestamp) {
                    // 套餐有效但订阅链接为空 -> 可能是生成中
                    throw Exception("订阅链接生成中,请稍后重试")
                } else {
                    // 套餐过期或无套餐
                    throw Exception("未订阅套餐,请先购买套餐")
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ 刷新订阅配置失败: ${e.message}", e)

            // 智能重试逻辑：授权失败时只重试一次
            if (retryOnAuthFailure && e is retrofit2.HttpException && (e.code() == 401 || e.code() == 403)) {
                Log.d("MainActivity", "🔄 检测到授权失败，尝试重新获取订阅链接...")
                try {
                    refreshSubscriptionProfile(false)
                } catch (retryEx: Exception) {
                    Log.e("MainActivity", "❌ 重试失败: ${retryEx.message}")
                    throw retryEx
                }
                return
            }
            throw e
        }
    }

    /**
     * 在MainActivity显示公告列表
     */
    internal fun showAnnouncements() {
        // The request runs on IO. The dialog is then built back on `lifecycleScope`'s main
        // dispatcher, and a null `data` counts as no notices.
        lifecycleScope.launch {
            try {
                val notices = withContext(Dispatchers.IO) {
                    com.github.kr328.clash.data.remote.NetworkModule.panelApi.getNotices()
                }.data.orEmpty()
                if (notices.isEmpty()) {
                    Toast.makeText(this@MainActivity, "暂无公告", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("公告")
                    .setItems(notices.map { it.title }.toTypedArray()) { _, which ->
                        showAnnouncementDetail(notices[which])
                    }
                    .setNegativeButton("关闭", null)
                    .show()
            } catch (e: Exception) {
                Log.e("MainActivity", "加载公告失败: ${e.message}", e)
            }
        }
    }

    /**
     * 检查是否有弹窗公告需要显示
     */
    private fun showUnreadPopupAnnouncements() {
        // Picks the first notice, in server order, whose ID is not in the read set and shows it in
        // popup mode. Any failure is only logged.
        lifecycleScope.launch {
            try {
                val notices = withContext(Dispatchers.IO) {
                    com.github.kr328.clash.data.remote.NetworkModule.panelApi.getNotices()
                }.data.orEmpty()
                val readIds = getSharedPreferences("announcements", MODE_PRIVATE)
                    .getStringSet("read_notice_ids", emptySet()) ?: emptySet()
                notices.firstOrNull { it.id.toString() !in readIds }?.let {
                    showAnnouncementDetail(it, true)
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "加载公告失败: ${e.message}", e)
            }
        }
    }

    /**
     * 显示公告详情（Markdown渲染）
     * @param isPopup 为true时额外显示"今日不再显示"按钮，且关闭前不标记为已读
     */
    internal fun showAnnouncementDetail(notice: NoticeInfo, isPopup: Boolean = false) {
        // The HTML, image and linkify plugins let a notice mix Markdown with HTML tags, images and
        // bare links.
        val markwon = Markwon.builder(this)
            .usePlugin(HtmlPlugin.create())
            .usePlugin(ImagesPlugin.create())
            .usePlugin(LinkifyPlugin.create())
            .build()

        // 24 dp converted to pixels; at density 2.0 this gives 48 px on each side.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val textView = TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            textSize = 14f
            setTextIsSelectable(true)
            // Without this movement method, links rendered into the `TextView` could not be
            // clicked.
            movementMethod = LinkMovementMethod.getInstance()
        }
        markwon.setMarkdown(textView, notice.content)

        val scrollView = ScrollView(this).apply {
            addView(textView)
        }

        val builder = AlertDialog.Builder(this)
            .setTitle("📢 ${notice.title}")
            .setView(scrollView)
            .setPositiveButton("我知道了") { _, _ ->
                markNoticeAsRead(notice.id)
            }

        if (isPopup) {
            // In popup mode both buttons do the same thing and mark the notice read.
            builder.setNegativeButton("今日不再显示") { _, _ ->
                markNoticeAsRead(notice.id)
            }
        }

        // Not cancelable, so in popup mode the notice is marked read only through a button.
        builder.setCancelable(false).create().show()

        // Notices opened from the list count as read as soon as they are shown.
        if (!isPopup) {
            markNoticeAsRead(notice.id)
        }
    }

    /**
     * 将公告标记为已读
     */
    private fun markNoticeAsRead(noticeId: Int) {
        val sharedPreferences: SharedPreferences = getSharedPreferences("announcements", MODE_PRIVATE)
        // A mutable copy is made because the set returned by `getStringSet` must not be modified
        // in place. Adding an ID that is already present leaves the set unchanged.
        val readIds = sharedPreferences.getStringSet("read_notice_ids", emptySet())?.toMutableSet()
            ?: LinkedHashSet()
        readIds.add(noticeId.toString())
        // `apply()` writes asynchronously, so the change is visible in memory at once but may
        // reach disk later.
        sharedPreferences.edit().putStringSet("read_notice_ids", readIds).apply()
        Log.d("MainActivity", "公告 $noticeId 已标记为已读")
    }

    /**
     * 检查APP更新
     */
    private fun checkAppUpdate() {
        // The activity is handed to the task, which runs as the body of a coroutine in
        // `lifecycleScope`.
        lifecycleScope.launch(block = CheckAppUpdateTask(this))
    }

    /**
     * 显示更新对话框
     */
    internal fun showUpdateDialog(message: String, downloadUrl: String) {
        // Cancelable, so the user can dismiss it without choosing a button.
        AlertDialog.Builder(this)
            .setTitle("发现新版本")
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton("更新") { _, _ ->
                Log.d("MainActivity", "🔗 打开下载链接: $downloadUrl")
                try {
                    // If the link cannot be opened, for example when no app handles it, the
                    // exception is caught and a short toast is shown.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e("MainActivity", "❌ 打开链接失败: ${e.message}", e)
                    Toast.makeText(this, "无法打开下载链接", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 版本号比较：version1 > version2 返回1，相等返回0，version1 < version2 返回-1
     */
    internal fun compareVersions(version1: String, version2: String): Int {
        // Segments split on dots, and any segment that is not a plain integer counts as 0.
        // Examples: "1.10" versus "1.9" gives 1; "1.2" versus "1.2.0" gives 0; "1.2-beta" versus
        // "1.1" reads as [1,0] against [1,1] and gives -1.
        val v1Parts = version1.split(".").map { it.toIntOrNull() ?: 0 }
        val v2Parts = version2.split(".").map { it.toIntOrNull() ?: 0 }
        val maxLength = maxOf(v1Parts.size, v2Parts.size)
        for (i in 0 until maxLength) {
            // The shorter version is padded with zeros, so trailing ".0" segments never change the
            // result.
            val v1 = v1Parts.getOrElse(i) { 0 }
            val v2 = v2Parts.getOrElse(i) { 0 }
            if (v1 != v2) return v1.compareTo(v2)
        }
        return 0
    }
}
