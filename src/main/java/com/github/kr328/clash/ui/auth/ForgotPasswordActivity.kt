/*
 * Handles a password reset by email in two steps. sendEmailCode validates the address and asks the
 * auth API for a verification code. performReset then validates all four fields and submits the
 * email, new password, confirmation and code together. Both requests run in lifecycleScope, and
 * each disables its button while in flight. Failures arrive either as a non-zero code in the
 * response or as an HttpException, whose JSON body readErrorMessage reads. A successful send
 * starts a 60-second countdown that keeps the send button disabled; a successful reset closes the
 * screen.
 */
package com.github.kr328.clash.ui.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.R
import com.github.kr328.clash.data.remote.ForgetPasswordRequest
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.SendEmailVerifyRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * 找回密码Activity
 */
class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Bound in onCreate. Because these are lateinit, reading any of them earlier throws.
     */
    private lateinit var etEmail: TextInputEditText
    private lateinit var etCode: TextInputEditText
    private lateinit var etNewPassword: TextInputEditText
    private lateinit var etConfirmPassword: TextInputEditText
    private lateinit var btnSendCode: MaterialButton
    private lateinit var btnResetPassword: MaterialButton

    /**
     * Only one countdown exists at a time: startCountDown cancels the previous one, and onDestroy
     * cancels the last.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        etEmail = findViewById(R.id.etEmail)
        etCode = findViewById(R.id.etCode)
        etNewPassword = findViewById(R.id.etNewPassword)
        etConfirmPassword = findViewById(R.id.etConfirmPassword)
        btnSendCode = findViewById(R.id.btnSendCode)
        btnResetPassword = findViewById(R.id.btnResetPassword)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        btnSendCode.setOnClickListener {
            sendEmailCode()
        }

        btnResetPassword.setOnClickListener {
            performReset()
        }
    }

    /**
     * Shared by both flows. On failure it sets the error on the email field and focuses it, so
     * callers only need to return. The empty check comes first so that case gets its own message.
     */
    private fun validateEmail(email: String): Boolean {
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

        return true
    }

    private fun sendEmailCode() {
        val email = etEmail.text.toString().trim()

        if (!validateEmail(email)) {
            return
        }

        lifecycleScope.launch {
            try {
                // Disabled before the request so repeated taps cannot send several codes while one
                // is in flight.
                btnSendCode.isEnabled = false
                btnSendCode.text = "发送中..."

                val response = NetworkModule.authApi.sendEmailVerify(
                    SendEmailVerifyRequest(email, 1)
                )

                // On success the button stays disabled, and startCountDown re-enables it when the
                // timer ends. That is why each failure path below restores the button itself
                // instead of using a finally.
                if (response.code == 0) {
                    Toast.makeText(this@ForgotPasswordActivity, "验证码已发送到您的邮箱", Toast.LENGTH_SHORT).show()
                    startCountDown()
                } else {
                    val errorMessage = when {
                        // A message containing 频繁 maps to a fixed "too frequent" text. Other
                        // messages are shown as sent, and a null message gets a generic failure
                        // text.
                        response.message?.contains("频繁") == true -> "发送过于频繁,请稍后再试"
                        else -> response.message ?: "发送失败"
                    }
                    Toast.makeText(this@ForgotPasswordActivity, errorMessage, Toast.LENGTH_LONG).show()
                    btnSendCode.isEnabled = true
                    btnSendCode.text = "发送验证码"
                }
            } catch (e: HttpException) {
                e.printStackTrace()
                showError(readErrorMessage(e))
                btnSendCode.isEnabled = true
                btnSendCode.text = "发送验证码"
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@ForgotPasswordActivity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
                btnSendCode.isEnabled = true
                btnSendCode.text = "发送验证码"
            }
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks. The label uses integer division, so 42,700 ms left
     * reads as 42.
     */
    private fun startCountDown() {
        btnSendCode.isEnabled = false

        // Cancelling first keeps two timers from writing to the same button.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                btnSendCode.text = "${seconds}秒后重试"
            }

            override fun onFinish() {
                btnSendCode.isEnabled = true
                btnSendCode.text = "发送验证码"
            }
        }.start()
    }

    /**
     * Checks run in a fixed order, and the first failing field gets the error and focus. For
     * example, a 7-character password stops at the length check, before the confirmation is
     * compared.
     */
    private fun performReset() {
        val email = etEmail.text.toString().trim()
        val code = etCode.text.toString().trim()
        // Passwords are not trimmed, unlike email and code, so spaces count toward the 8-character
        // minimum.
        val password = etNewPassword.text.toString()
        val confirmPassword = etConfirmPassword.text.toString()

        if (!validateEmail(email)) {
            return
        }

        if (code.isEmpty()) {
            etCode.error = "请输入邮箱验证码"
            etCode.requestFocus()
            return
        }

        if (password.isEmpty()) {
            etNewPassword.error = "请输入新密码"
            etNewPassword.requestFocus()
            return
        }

        if (password.length < 8) {
            etNewPassword.error = "密码长度至少 8 位"
            etNewPassword.requestFocus()
            return
        }

        if (confirmPassword != password) {
            etConfirmPassword.error = "两次密码不一致"
            etConfirmPassword.requestFocus()
            return
        }

        lifecycleScope.launch {
            try {
                btnResetPassword.isEnabled = false
                btnResetPassword.text = "提交中..."

                val response = NetworkModule.authApi.forgetPassword(
                    ForgetPasswordRequest(email, password, confirmPassword, code)
                )

                if (response.code == 0) {
                    Toast.makeText(this@ForgotPasswordActivity, "密码已重置,请使用新密码登录", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val errorMessage = when {
                        // A message containing 验证码 maps to a fixed "code wrong or expired" text.
                        // Other messages are shown as sent.
                        response.message?.contains("验证码") == true -> "邮箱验证码错误或已过期"
                        else -> response.message ?: "重置失败,请重试"
                    }
                    showError(errorMessage)
                }
            } catch (e: HttpException) {
                e.printStackTrace()
                showError(readErrorMessage(e))
            } catch (e: Exception) {
                e.printStackTrace()
                showError("网络错误: ${e.message ?: "未知错误"}")
            } finally {
                btnResetPassword.isEnabled = true
                btnResetPassword.text = "重置密码"
            }
        }
    }

    /**
     * Reads the error body and takes its top-level "message" string. If the body is missing, not
     * JSON, not an object, lacks that key or cannot be read as a string, it returns the generic
     * text with the HTTP status; a plain-text 502 page, for example, yields 服务器错误(502),请稍后重试.
     */
    private fun readErrorMessage(e: HttpException): String {
        val errorBody = e.response()?.errorBody()?.string()
        return try {
            val jsonError = JsonParser.parseString(errorBody)

            if (jsonError.isJsonObject && jsonError.asJsonObject.has("message")) {
                jsonError.asJsonObject.get("message").asString
            } else {
                "服务器错误(${e.code()}),请稍后重试"
            }
        } catch (ex: Exception) {
            "服务器错误(${e.code()}),请稍后重试"
        }
    }

    /**
     * Uses a long toast so server messages stay up longer than the short success toasts.
     */
    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled here so ticks stop updating the button after the activity is gone.
        countDownTimer?.cancel()
    }
}
