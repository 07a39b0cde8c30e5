/*
 * Starts login in a fresh task that clears the back stack, then finishes this activity so Back
 * cannot return.
 */
package com.github.kr328.clash

import android.content.Intent
import com.github.kr328.clash.ui.auth.LoginActivity

/**
 * 登录页面跳转扩展函数
 *
 * 清除 Activity 栈并跳转到登录页面
 */
fun MainActivity.redirectToLogin() {
    val intent = Intent(this, LoginActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
    finish()
}
