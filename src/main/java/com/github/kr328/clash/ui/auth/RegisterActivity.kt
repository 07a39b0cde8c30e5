/*
 * Runs a sign-up screen. On creation it binds the form views and attaches click and selection
 * handlers. It then asks the server for site settings, which decide whether registration is
 * allowed, whether an email code is required, and which email suffixes the spinner offers. The
 * address sent to the server is always the typed prefix joined to the selected suffix, so both
 * send-code and register stop early when either part is empty. Sending a code starts a 60-second
 * countdown on the send button. Registering validates input locally, posts the request, stores the
 * returned login data and user details in AuthStorage, then opens MainActivity in a fresh task.
 */
package com.github.kr328.clash.ui.auth

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.MainActivity
import com.github.kr328.clash.R
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.RegisterRequest
import com.github.kr328.clash.data.remote.SendEmailVerifyRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * 注册Activity
 */
class RegisterActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any network call. It receives the token, auth data and user info
     * after a successful registration.
     */
    private lateinit var authStorage: AuthStorage

    // View
    private lateinit var etEmail: TextInputEditText
    private lateinit var etPassword: TextInputEditText
    private lateinit var etConfirmPassword: TextInputEditText
    private lateinit var etInviteCode: TextInputEditText
    private lateinit var etEmailCode: TextInputEditText
    private lateinit var spinnerEmailSuffix: Spinner
    private lateinit var cbAgreeTerms: CheckBox
    private lateinit var btnRegister: MaterialButton
    private lateinit var btnSendCode: MaterialButton

    /**
     * Kept so that a new countdown or onDestroy can cancel the running one. It stays null until
     * the first code is sent successfully.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only from the site config. Until that response arrives it stays false, so a register
     * attempt made earlier skips the email-code check.
     */
    private var isEmailVerifyRequired = false
    /**
     * Backs the spinner, and onItemSelected indexes into it. It must therefore be replaced
     * together with the adapter, which every assignment here follows by calling
     * setupEmailSuffixDropdown.
     */
    private var emailSuffixList = listOf<String>()
    /**
     * Stays empty until a suffix list has been shown. While it is empty, both sending a code and
     * registering stop with a toast.
     */
    private var selectedEmailSuffix = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        authStorage = AuthStorage(this)

        // Views must be bound before setupListeners attaches handlers, and before the config
        // coroutine touches the button, the invite field and the spinner.
        initViews()
        setupListeners()
        fetchWebsiteConfig()
    }

    private fun initViews() {
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        etConfirmPassword = findViewById(R.id.etConfirmPassword)
        etInviteCode = findViewById(R.id.etInviteCode)
        etEmailCode = findViewById(R.id.etEmailCode)
        spinnerEmailSuffix = findViewById(R.id.spinnerEmailSuffix)
        cbAgreeTerms = findViewById(R.id.cbAgreeTerms)
        btnRegister = findViewById(R.id.btnRegister)
        btnSendCode = findViewById(R.id.btnSendCode)
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvGoLogin).setOnClickListener {
            finish()
        }

        btnRegister.setOnClickListener {
            performRegister()
        }

        btnSendCode.setOnClickListener {
            sendEmailCode()
        }

        spinnerEmailSuffix.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The bounds check ignores selection events for positions outside the current
                // list, which keeps the index lookup from throwing.
                if (emailSuffixList.isNotEmpty() && position < emailSuffixList.size) {
                    selectedEmailSuffix = emailSuffixList[position]
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun fetchWebsiteConfig() {
        // Launched in lifecycleScope, so it is cancelled with the activity. Every outcome leaves
        // the spinner with suffixes: success, a non-zero code, null data or an exception. The list
        // is the server whitelist when it is enabled and non-empty, otherwise the fixed list of
        // five.
        lifecycleScope.launch {
            try {
                val authApi = NetworkModule.authApi
                val response = authApi.getWebsiteConfig()

                if (response.code == 0 && response.data != null) {
                    val config = response.data

                    // Only an explicit true counts here; null or false leaves the email code
                    // optional.
                    isEmailVerifyRequired = config.is_email_verify == true

                    // Either flag disables only the register button; sending a code stays
                    // possible.
                    if (config.register_disable == true || config.stop_register == true) {
                        Toast.makeText(this@RegisterActivity, "当前站点已关闭注册", Toast.LENGTH_LONG).show()
                        btnRegister.isEnabled = false
                    }

                    // This only relabels the field. validateRegisterInput does not require an
                    // invite code, so an empty one is still sent as null.
                    if (config.is_invite_force == true) {
                        val tilInviteCode = findViewById<TextInputLayout>(R.id.tilInviteCode)
                        tilInviteCode.hint = "邀请码"
                        tilInviteCode.helperText = "必填"
                        tilInviteCode.isHintAnimationEnabled = true
                    }

                    if (config.email_whitelist_enable == true && !config.email_whitelist_suffix.isNullOrEmpty()) {
                        emailSuffixList = config.email_whitelist_suffix
                        setupEmailSuffixDropdown(emailSuffixList)
                    } else {
                        emailSuffixList = listOf("@qq.com", "@gmail.com", "@163.com", "@126.com", "@outlook.com")
                        setupEmailSuffixDropdown(emailSuffixList)
                    }
                } else {
                    emailSuffixList = listOf("@qq.com", "@gmail.com", "@163.com", "@126.com", "@outlook.com")
                    setupEmailSuffixDropdown(emailSuffixList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emailSuffixList = listOf("@qq.com", "@gmail.com", "@163.com", "@126.com", "@outlook.com")
                setupEmailSuffixDropdown(emailSuffixList)
            }
        }
    }

    private fun setupEmailSuffixDropdown(suffixList: List<String>) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, suffixList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerEmailSuffix.adapter = adapter

        if (suffixList.isNotEmpty()) {
            selectedEmailSuffix = suffixList[0]
            spinnerEmailSuffix.setSelection(0)
        }
    }

    private fun sendEmailCode() {
        val emailPrefix = etEmail.text.toString().trim()

        if (emailPrefix.isEmpty()) {
            etEmail.error = "请输入邮箱"
            etEmail.requestFocus()
            return
        }

        if (selectedEmailSuffix.isEmpty()) {
            Toast.makeText(this, "请选择邮箱后缀", Toast.LENGTH_SHORT).show()
            return
        }

        val email = emailPrefix + selectedEmailSuffix

        lifecycleScope.launch {
            try {
                // Disabling the button before the request stops repeated sends while one is in
                // flight. Every failure branch re-enables it, while success hands the button over
                // to startCountDown.
                btnSendCode.isEnabled = false
                btnSendCode.text = "发送中..."

                val authApi = NetworkModule.authApi
                val response = authApi.sendEmailVerify(
                    SendEmailVerifyRequest(email, 0)
                )

                if (response.code == 0) {
                    Toast.makeText(this@RegisterActivity, "验证码已发送到您的邮箱", Toast.LENGTH_SHORT).show()
                    startCountDown()
                } else {
                    // The server message is matched by substring, in order. Unmatched text is
                    // shown unchanged, and a null message falls back to a generic failure text.
                    val errorMessage = when {
                        response.message?.contains("频繁") == true -> "发送过于频繁,请稍后再试"
                        response.message?.contains("已存在") == true -> "该邮箱已注册,请直接登录"
                        else -> response.message ?: "发送失败"
                    }
                    Toast.makeText(this@RegisterActivity, errorMessage, Toast.LENGTH_LONG).show()
                    btnSendCode.isEnabled = true
                    btnSendCode.text = "发送验证码"
                }
            } catch (e: HttpException) {
                e.printStackTrace()
                // The error body is parsed as JSON to show the server's own "message". Any parse
                // failure, or a body without that key, falls back to a text built from the status
                // code. For example, a 500 with an HTML body shows "服务器错误(500),请稍后重试".
                val errorBody = e.response()?.errorBody()?.string()
                val errorMessage = try {
                    val jsonError = JsonParser.parseString(errorBody)

                    if (jsonError.isJsonObject && jsonError.asJsonObject.has("message")) {
                        jsonError.asJsonObject.get("message").asString
                    } else {
                        "服务器错误(${e.code()}),请稍后重试"
                    }
                } catch (ex: Exception) {
                    "服务器错误(${e.code()}),请稍后重试"
                }

                Toast.makeText(this@RegisterActivity, errorMessage, Toast.LENGTH_LONG).show()
                btnSendCode.isEnabled = true
                btnSendCode.text = "发送验证码"
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@RegisterActivity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
                btnSendCode.isEnabled = true
                btnSendCode.text = "发送验证码"
            }
        }
    }

    private fun startCountDown() {
        btnSendCode.isEnabled = false

        // Cancelling first means a second successful send restarts the count instead of running
        // two timers against one button.
        countDownTimer?.cancel()
        // Counts 60,000 ms in 1,000 ms steps; the button stays disabled until onFinish.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value: 45,500 ms left shows "45秒后重试".
                val seconds = millisUntilFinished / 1000
                btnSendCode.text = "${seconds}秒后重试"
            }

            override fun onFinish() {
                btnSendCode.isEnabled = true
                btnSendCode.text = "发送验证码"
            }
        }.start()
    }

    private fun performRegister() {
        // The password fields are not trimmed, so spaces count toward their length and toward the
        // match check.
        val emailPrefix = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        val confirmPassword = etConfirmPassword.text.toString()
        val inviteCode = etInviteCode.text.toString().trim()
        val emailCode = etEmailCode.text.toString().trim()
        val agreeTerms = cbAgreeTerms.isChecked

        if (emailPrefix.isEmpty()) {
            etEmail.error = "请输入邮箱"
            etEmail.requestFocus()
            return
        }

        if (selectedEmailSuffix.isEmpty()) {
            Toast.makeText(this, "请选择邮箱后缀", Toast.LENGTH_SHORT).show()
            return
        }

        val email = emailPrefix + selectedEmailSuffix

        // Validation runs on the composed address, so the pattern check sees the prefix and suffix
        // together.
        if (!validateRegisterInput(email, password, confirmPassword, emailCode, agreeTerms)) {
            return
        }

        lifecycleScope.launch {
            try {
                btnRegister.isEnabled = false
                btnRegister.text = "注册中..."

                val authApi = NetworkModule.authApi
                val response = authApi.register(
                    RegisterRequest(
                        email,
                        password,
                        confirmPassword,
                        inviteCode.ifEmpty { null },
                        emailCode.ifEmpty { null }
                    )
                )

                if (response.code == 0 && response.data != null) {
                    // The branch needs both a non-empty token and non-empty auth_data; anything
                    // else shows the incomplete-response error and stores nothing.
                    response.data.let { data ->
                        if (data.token != null && !data.token.isNullOrEmpty() &&
                            data.auth_data != null && !data.auth_data.isNullOrEmpty()) {

                            authStorage.saveLoginInfo(
                                token = data.token,
                                authData = data.auth_data,
                                isAdmin = data.is_admin == 1
                            )

                            authStorage.userEmail = email

                            // A suspend call awaited inside this coroutine. User info is therefore
                            // stored, or its failure swallowed, before MainActivity starts.
                            fetchUserInfo()

                            Toast.makeText(this@RegisterActivity, "注册成功,正在跳转...", Toast.LENGTH_SHORT).show()

                            val intent = Intent(this@RegisterActivity, MainActivity::class.java)
                            // NEW_TASK combined with CLEAR_TASK clears the existing task, so
                            // pressing back in MainActivity does not return to this screen or the
                            // one before it.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                        } else {
                            showError("注册响应数据不完整")
                        }
                    }
                } else {
                    // Order matters here. "邮箱已存在" and "两次密码不一致" are tested before the broader
                    // "密码", so a mismatch message is not reported as a password-format error.
                    val errorMessage = when {
                        response.message?.contains("邮箱已存在") == true -> "该邮箱已注册,请直接登录或找回密码"
                        response.message?.contains("两次密码不一致") == true -> "两次密码不一致"
                        response.message?.contains("验证码") == true -> "邮箱验证码错误或已过期"
                        response.message?.contains("邀请码") == true -> "邀请码无效或已使用"
                        response.message?.contains("密码") == true -> "密码格式不符合要求"
                        else -> response.message ?: "注册失败,请重试"
                    }
                    showError(errorMessage)
                }
            } catch (e: HttpException) {
                e.printStackTrace()
                val errorBody = e.response()?.errorBody()?.string()
                val errorMessage = try {
                    val jsonError = JsonParser.parseString(errorBody)

                    if (jsonError.isJsonObject && jsonError.asJsonObject.has("message")) {
                        jsonError.asJsonObject.get("message").asString
                    } else {
                        "服务器错误(${e.code()}),请稍后重试"
                    }
                } catch (ex: Exception) {
                    "服务器错误(${e.code()}),请稍后重试"
                }
                showError(errorMessage)
            } catch (e: Exception) {
                e.printStackTrace()
                showError("网络错误: ${e.message ?: "未知错误"}")
            } finally {
                // Runs on every path, success included, so the button is restored even as the
                // activity finishes.
                btnRegister.isEnabled = true
                btnRegister.text = "注册"
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which marks and focuses that one
     * field. For example, a valid address with a 7-character password reports only the password
     * length, and the confirmation is never compared.
     */
    private fun validateRegisterInput(
        email: String,
        password: String,
        confirmPassword: String,
        emailCode: String,
        agreeTerms: Boolean
    ): Boolean {
        if (email.isEmpty()) {
            etEmail.error = "请输入邮箱"
            etEmail.requestFocus()
            return false
        }

        // Uses Android's built-in address pattern on the full address, so a prefix that contains
        // "@" or spaces fails here.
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

        if (password.length < 8) {
            etPassword.error = "密码长度至少 8 位"
            etPassword.requestFocus()
            return false
        }

        if (confirmPassword != password) {
            etConfirmPassword.error = "两次密码不一致"
            etConfirmPassword.requestFocus()
            return false
        }

        // The code is required only when the site config set is_email_verify to true.
        if (isEmailVerifyRequired && emailCode.isEmpty()) {
            etEmailCode.error = "请输入邮箱验证码"
            etEmailCode.requestFocus()
            return false
        }

        // The terms check comes last and uses a toast, because the checkbox has no error field
        // like the text inputs.
        if (!agreeTerms) {
            Toast.makeText(this, "请阅读并同意服务条款", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Fetches the profile and, on code 0 with data, writes its fields to AuthStorage. A non-zero
     * code or null data stores nothing. Exceptions are only printed, so a failure here never stops
     * the registration flow.
     */
    private suspend fun fetchUserInfo() {
        try {
            val authApi = NetworkModule.authApi
            val response = authApi.getUserInfo()

            if (response.code == 0 && response.data != null) {
                response.data.let { data ->
                    authStorage.saveUserInfo(
                        id = data.id,
                        email = data.email,
                        balance = data.balance,
                        commissionBalance = data.commission_balance,
                        expiredAt = data.expired_at,
                        uuid = data.uuid
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer update the button once the activity is
        // destroyed.
        countDownTimer?.cancel()
    }
}
