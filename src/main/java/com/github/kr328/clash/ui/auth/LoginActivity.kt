/*
 * Runs the login screen. On creation it sends an already logged-in user straight to the main
 * screen; otherwise it binds the views, pre-fills a remembered email and checks for a newer app
 * version. A login click validates the input, calls the login API in the activity's lifecycle
 * scope, turns failures into toast messages, saves the token and auth data in AuthStorage, opens
 * the main screen and starts a background panel fetch. fetchPanelInfo starts five requests at once
 * and writes each valid result into the same AuthStorage. The update check compares dotted version
 * strings and shows a dialog that opens the download link.
 */
package com.github.kr328.clash.ui.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.MainActivity
import com.github.kr328.clash.R
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.AppVersionData
import com.github.kr328.clash.data.remote.LoginRequest
import com.github.kr328.clash.data.remote.NetworkModule
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class LoginActivity : AppCompatActivity() {

    /**
     * Created in onCreate before anything else reads it. The login result, the remember flag and
     * all panel data are written through this one store.
     */
    private lateinit var authStorage: AuthStorage

    private lateinit var etEmail: TextInputEditText
    private lateinit var etPassword: TextInputEditText

    private lateinit var cbRemember: CheckBox

    private lateinit var btnLogin: MaterialButton
    private lateinit var btnGoRegister: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        authStorage = AuthStorage(this)

        // This early return skips initViews, so on this path the lateinit view fields below are
        // never assigned.
        if (authStorage.isLoggedIn) {
            goToMain()
            finish()
            return
        }

        initViews()
        setupListeners()

        checkAppUpdate()
    }

    private fun initViews() {
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)

        cbRemember = findViewById(R.id.cbRemember)

        btnLogin = findViewById(R.id.btnLogin)
        btnGoRegister = findViewById(R.id.btnGoRegister)

        // The email is pre-filled only when the stored remember flag is set and the saved email is
        // non-empty.
        cbRemember.isChecked = authStorage.rememberLogin

        if (authStorage.rememberLogin) {
            val savedEmail = authStorage.userEmail
            if (!savedEmail.isNullOrEmpty()) {
                etEmail.setText(authStorage.userEmail)
            }
        }
    }

    private fun setupListeners() {
        btnLogin.setOnClickListener {
            performLogin()
        }

        btnGoRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        findViewById<TextView>(R.id.tvForgotPassword)
            .setOnClickListener {
                startActivity(Intent(this, ForgotPasswordActivity::class.java))
            }
    }

    /**
     * Inputs are read before the coroutine starts, so it uses the values from the moment of the
     * click. The email is trimmed and the password is kept exactly as typed.
     */
    private fun performLogin() {
        val email = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        val remember = cbRemember.isChecked

        if (!validateLoginInput(email, password)) {
            return
        }

        // lifecycleScope cancels this work when the activity is destroyed. The button stays
        // disabled until the finally block runs.
        lifecycleScope.launch {
            try {
                btnLogin.isEnabled = false
                btnLogin.text = "登录中..."

                val response = NetworkModule.authApi.login(
                    LoginRequest(email, password)
                )

                // A non-zero code or null data counts as failure. The message is matched by
                // substring in the order written, so the first match wins. For example, a message
                // containing both 封禁 and 验证码 shows the ban text.
                if (response.code != 0 || response.data == null) {
                    val msg = when {
                        response.message?.contains("账号或密码错误") == true ->
                            "账号或密码错误,请检查后重试"

                        response.message?.contains("封禁") == true ->
                            "账号已被封禁,请联系管理员"

                        response.message?.contains("验证码") == true ->
                            "验证码错误"

                        else ->
                            response.message ?: "登录失败,请重试"
                    }
                    showError(msg)
                    return@launch
                }

                val data = response.data

                val token = data.token
                val authData = data.auth_data

                // Both the token and the auth data must be present. If either is missing, nothing
                // is saved and the user stays on this screen.
                if (token.isNullOrEmpty() || authData.isNullOrEmpty()) {
                    showError("登录响应数据不完整")
                    return@launch
                }

                // isAdmin is true only when is_admin equals exactly 1.
                authStorage.saveLoginInfo(
                    token = token,
                    authData = authData,
                    isAdmin = data.is_admin == 1
                )

                // The email is stored even when remember is off. initViews reads it back only when
                // the remember flag is set.
                authStorage.rememberLogin = remember
                authStorage.userEmail = email

                Toast.makeText(
                    this@LoginActivity,
                    "登录成功",
                    Toast.LENGTH_SHORT
                ).show()
                goToMain()
                finish()

                // 登录后在后台拉取面板信息
                GlobalScope.launch(Dispatchers.IO, block = BackgroundLogin(this@LoginActivity))

            } catch (e: HttpException) {
                e.printStackTrace()

                // The error body is read once as a string and is used only by the 500 branch.
                val errorBody = e.response()?.errorBody()?.string()

                // For status 500, the server's "message" field is shown when the body is a JSON
                // object that has one. For example, {"message":"x"} shows x. Any parse failure
                // falls back to the generic server text.
                val msg = when (e.code()) {

                    401 ->
                        "未授权,请检查账号密码"

                    403 ->
                        "访问被拒绝"

                    404 ->
                        "接口不存在"

                    500 -> {
                        try {
                            val json = JsonParser.parseString(errorBody)

                            if (
                                json.isJsonObject &&
                                json.asJsonObject.has("message")
                            ) {
                                json.asJsonObject
                                    .get("message")
                                    .asString
                            } else {
                                "服务器内部错误,请稍后重试"
                            }

                        } catch (_: Exception) {
                            "服务器内部错误,请稍后重试"
                        }
                    }

                    else ->
                        "网络错误(${e.code()}),请重试"
                }

                showError(msg)
            } catch (e: Exception) {
                // Covers failures that are not HTTP status errors, such as I/O errors or timeouts,
                // and shows the exception message.
                e.printStackTrace()
                showError("网络错误: " + (e.message ?: "未知错误"))
            } finally {
                // This also runs after the return@launch paths, so the button is always restored.
                btnLogin.isEnabled = true
                btnLogin.text = "登录"
            }
        }
    }

    private fun validateLoginInput(
        email: String,
        password: String
    ): Boolean {

        if (email.isEmpty()) {
            etEmail.error = "请输入邮箱"
            etEmail.requestFocus()
            return false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.error = "请输入有效的邮箱地址"
            etEmail.requestFocus()
            return false
        }

        if (password.isEmpty()) {
            etPassword.error = "请输入密码"
            etPassword.requestFocus()
            return false
        }

        if (password.length < 6) {
            etPassword.error = "密码长度至少 6 位"
            etPassword.requestFocus()
            return false
        }

        return true
    }

    private fun showError(message: String) {
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * 登录后拉取面板数据
     *
     * 获取所有必要信息：
     * - 用户信息（余额、到期时间等）
     * - 流量统计（上传/下载/总流量）
     * - 订阅链接
     * - 套餐列表（用于匹配套餐名）
     * - 系统配置（站点名称）
     */
    internal suspend fun fetchPanelInfo() = coroutineScope {
        // All five requests start before any await, so they run concurrently. Their results are
        // then awaited in a fixed order.
        try {
            Log.d("DEBUG_LOGIN", "════════════════════════════════════════")
            Log.d("DEBUG_LOGIN", "🔄 LoginActivity: 开始拉取面板信息")

            // 并发请求 5 个接口
            val userInfoDeferred = async(block = UserInfoFetch())
            val statDeferred = async(block = StatFetch())  // 其数据不使用
            val subscribeDeferred = async(block = SubscribeFetch())
            val plansDeferred = async(block = PlansFetch())
            val configDeferred = async(block = WebsiteConfigFetch())

            val userInfoResponse = userInfoDeferred.await()
            val statResponse = statDeferred.await()  // 响应保留，但不处理
            val subscribeResponse = subscribeDeferred.await()
            val plansResponse = plansDeferred.await()
            val configResponse = configDeferred.await()

            // 1. 保存用户信息
            if (userInfoResponse?.code == 0 && userInfoResponse.data != null) {
                val info = userInfoResponse.data
                authStorage.saveUserInfo(
                    id = info.id,
                    email = info.email,
                    balance = info.balance,
                    commissionBalance = info.commission_balance,
                    expiredAt = info.expired_at,
                    uuid = info.uuid
                )
                Log.d("LoginActivity", "✅ 用户信息已保存")
            }

            // 2. 保存站点配置（site_name）
            if (configResponse?.code == 0 && configResponse.data != null) {
                // app_description is used only when app_name is null, not when it is empty. With
                // an empty app_name the site name is not saved at all.
                val site = configResponse.data.app_name ?: configResponse.data.app_description
                if (!site.isNullOrEmpty()) {
                    authStorage.setSiteName(site)
                    Log.d("LoginActivity", "✅ 站点名称已保存: $site")
                }
            }

            // 3. 保存流量统计（从 subscribeResponse 获取 u/d/transfer_enable）
            Log.d("DEBUG_LOGIN", "📊 处理 getSubscribe 响应 (流量数据):")
            Log.d("DEBUG_LOGIN", "   code: ${subscribeResponse?.code}")

            if (subscribeResponse?.code == 0 && subscribeResponse.data != null) {
                val subInfo = subscribeResponse.data

                // 打印所有关键字段
                Log.d("DEBUG_LOGIN", "📦 SubscribeInfo 数据:")
                Log.d("DEBUG_LOGIN", "   plan_id: ${subInfo.plan_id}")
                Log.d("DEBUG_LOGIN", "   u (上传): ${subInfo.u} bytes")
                Log.d("DEBUG_LOGIN", "   d (下载): ${subInfo.d} bytes")
                Log.d("DEBUG_LOGIN", "   transfer_enable (总量): ${subInfo.transfer_enable} bytes")
                Log.d("DEBUG_LOGIN", "   expired_at: ${subInfo.expired_at}")

                // Missing counters count as 0, so the sums and log lines below always have
                // numbers.
                val upload = subInfo.u ?: 0L
                val download = subInfo.d ?: 0L
                val transfer = subInfo.transfer_enable ?: 0L

                authStorage.saveTrafficStat(upload, download, transfer)

                val usedTraffic = upload + download
                // Divides by 1024³ bytes per GB. For example, u = 1073741824 and d = 536870912
                // give 1.5GB used.
                val usedGB = usedTraffic / 1073741824.0
                val totalGB = transfer / 1073741824.0

                Log.d("DEBUG_LOGIN", "✅ 流量统计已保存:")
                Log.d("DEBUG_LOGIN", "   已用流量: $usedTraffic bytes (${String.format("%.1fGB", usedGB)})")
                Log.d("DEBUG_LOGIN", "   总流量: $transfer bytes (${String.format("%.1fGB", totalGB)})")

                // 4. 匹配套餐名（使用 plan_id 从 subscribeResponse）
                val planId = subInfo.plan_id
                Log.d("DEBUG_LOGIN", "🔍 从 subscribe 获取 plan_id: $planId")

                // The plan name is written only when plan_id is non-null and the plan list is
                // valid. A plan_id with no matching id stores the 未知套餐 fallback.
                if (planId != null && plansResponse?.code == 0 && plansResponse.data != null) {
                    val matchedPlan = plansResponse.data.firstOrNull { it.id == planId }
                    val planName = matchedPlan?.name ?: "未知套餐"
                    authStorage.planName = planName
                    Log.d("DEBUG_LOGIN", "✅ 套餐匹配成功: plan_id=$planId, name=$planName")
                }
            } else {
                Log.e("DEBUG_LOGIN", "❌ getSubscribe 失败或无数据")
            }

            // 5. 保存订阅链接
            Log.d("DEBUG_LOGIN", "════════════════════════════════════════")
            // This is the same success check as step 3. The subscription URL is saved only when it
            // is non-empty, and the log shows just its first 50 characters.
            if (subscribeResponse?.code == 0 && subscribeResponse.data != null) {
                val subInfo = subscribeResponse.data

                // 保存原始订阅链接
                val subUrl = subInfo.subscribe_url
                if (!subUrl.isNullOrEmpty()) {
                    authStorage.subscribeUrl = subUrl
                    Log.d("LoginActivity", "📝 后端订阅链接: ${subUrl.take(50)}...")
                }

                Log.d("LoginActivity", "✅ 订阅信息: plan_id=${subInfo.plan_id}")
            }

        } catch (e: Exception) {
            // Failures are only logged, and the screen the user is on is not affected.
            e.printStackTrace()
            Log.e("LoginActivity", "拉取面板信息失败: ${e.message}")
        }
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK replaces the current task, so pressing Back from the
        // main screen does not return here.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
        finish()
    }

    /**
     * 检查应用更新
     */
    private fun checkAppUpdate() {
        // Runs in the lifecycle scope. The version request is moved to the IO dispatcher, and
        // every early return ends the check without telling the user.
        lifecycleScope.launch {
            try {
                Log.d("LoginActivity", "🔍 开始检查应用更新...")

                // 1. 获取当前应用版本名称
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // versionName can be null. In that case "0.0.0" is compared against, so any
                // configured version above it triggers the dialog.
                val installedVersion = packageInfo.versionName
                Log.d("LoginActivity", "📱 当前应用版本: $installedVersion")

                // 2. 请求后台版本信息
                val response = withContext(Dispatchers.IO, AppVersionFetch())

                if (response.code != 0 || response.data == null) {
                    Log.w("LoginActivity", "⚠️ 获取版本信息失败: code=${response.code}, message=${response.message}")
                    return@launch
                }

                val versionData: AppVersionData = response.data
                val latestVersion = versionData.android_version
                val downloadUrl = versionData.android_download_url

                Log.d("LoginActivity", "✅ 后台版本: $latestVersion, 下载链接: $downloadUrl")

                // Both the version and the download URL must be configured, or no dialog is shown.
                if (latestVersion.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) {
                    Log.d("LoginActivity", "ℹ️ 后台未配置 Android 版本信息")
                    return@launch
                }

                // 3. 判断版本
                if (compareVersions(latestVersion, installedVersion ?: "0.0.0") <= 0) {
                    Log.d("LoginActivity", "✓ 当前已是最新版本")
                    return@launch
                }

                Log.d("LoginActivity", "🎉 发现新版本: $latestVersion")

                // 4. 弹出更新提示框
                withContext(
                    Dispatchers.Main,
                    NewVersionDialog(this@LoginActivity, latestVersion, downloadUrl)
                )

            } catch (e: Exception) {
                Log.e("LoginActivity", "❌ 检查更新异常: ${e.message}", e)
            }
        }
    }

    /**
     * 版本对比工具方法
     */
    private fun compareVersions(version1: String, version2: String): Int {
        // Splits both strings on dots and turns each part into an int, with non-numeric parts
        // becoming 0. The shorter list is padded with zeros, and the first differing part decides
        // the result. For example, "1.2.10" vs "1.2.9" gives 1, "1.2" vs "1.2.0" gives 0, and
        // "1.2-beta" compares like "1.0".
        val parts1 = version1.split(".").map { it.toIntOrNull() ?: 0 }
        val parts2 = version2.split(".").map { it.toIntOrNull() ?: 0 }
        val maxLen = maxOf(parts1.size, parts2.size)
        for (i in 0 until maxLen) {
            val v1 = parts1.getOrNull(i) ?: 0
            val v2 = parts2.getOrNull(i) ?: 0
            if (v1 != v2) return v1.compareTo(v2)
        }
        return 0
    }

    /**
     * 显示更新对话框
     */
    internal fun showUpdateDialog(message: String, downloadUrl: String) {
        // The positive button opens the URL with ACTION_VIEW. If no app can handle it or the start
        // fails, the error is logged and a short toast is shown. The negative button only closes
        // the dialog.
        AlertDialog.Builder(this)
            .setTitle("发现新版本")
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton("更新") { _, _ ->
                Log.d("LoginActivity", "🔗 打开下载链接: $downloadUrl")
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e("LoginActivity", "❌ 打开链接失败: ${e.message}", e)
                    Toast.makeText(this, "无法打开下载链接", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
