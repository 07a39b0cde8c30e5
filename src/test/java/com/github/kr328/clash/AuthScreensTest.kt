/*
 * Drives the login, registration and forgot-password screens with Robolectric against the panel
 * backend whose state is held in TestSession.store, plus the update prompt on the login screen.
 * Each test types into fields and clicks buttons, then waits for a toast, a started activity or
 * stored auth data, since server replies arrive asynchronously. Tests that change store settings
 * put them back in finally blocks, so later tests see the usual site config.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.ui.auth.ForgotPasswordActivity
import com.github.kr328.clash.ui.auth.LoginActivity
import com.github.kr328.clash.ui.auth.RegisterActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// Login, register, forgot password and the update check on the login screen, against
// the panel stand-in.
@RunWith(PanelTestRunner::class)
class AuthScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads TestSession.store as it is at that moment.
     */
    private val store get() = TestSession.store
    private val password = TestSession.PASSWORD

    private fun waitUntil(what: String, condition: () -> Boolean) = ProxyUi.waitUntil(what, condition)

    /**
     * The label is built when the wait starts, so it records the toast that was showing then, not
     * the one at failure.
     */
    private fun waitToast(text: String) = waitUntil("toast '$text' (last: ${ShadowToast.getTextOfLatestToast()})") {
        ShadowToast.getTextOfLatestToast() == text
    }

    private fun waitStarted(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the intent out of the queue, so it is kept in next the moment
        // one appears; a second read would give the following intent or null.
        waitUntil("next activity") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned screen
     * is ready for typing and clicks.
     */
    private fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    @Test
    fun loginChecksInputAndShowsTheServerMessage() {
        val email = TestSession.newUser()
        val login = launch(LoginActivity::class.java)
        fun attempt(e: String, p: String) {
            login.type(R.id.etEmail, e); login.type(R.id.etPassword, p); login.click(R.id.btnLogin)
        }
        attempt("", password)
        assertEquals("请输入邮箱", login.error(R.id.etEmail))
        attempt("nobody", password)
        assertEquals("请输入有效的邮箱地址", login.error(R.id.etEmail))
        attempt(email, "")
        assertEquals("请输入密码", login.error(R.id.etPassword))
        attempt(email, "12345")
        assertEquals("密码长度至少 6 位", login.error(R.id.etPassword))
        // No toast yet: the four invalid attempts produced only field errors.
        assertNull(ShadowToast.getTextOfLatestToast())

        attempt(email, "wrong-password")
        waitToast("账号或密码错误")
        // The button is enabled after the failed login, so the user can try again.
        assertTrue(login.findViewById<Button>(R.id.btnLogin).isEnabled)
        assertFalse(AuthStorage(app).isLoggedIn)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loginOpensMainFillsTheStorageAndRemembersTheEmail() {
        val email = TestSession.newUser()
        // Paying first gives the account the plan whose name is checked after login.
        TestSession.pay(email)
        val login = launch(LoginActivity::class.java)
        login.type(R.id.etEmail, email); login.type(R.id.etPassword, password)
        login.findViewById<CheckBox>(R.id.cbRemember).isChecked = true
        login.click(R.id.btnLogin)
        // The success toast and finishing the login screen are checked once MainActivity's intent
        // has been recorded.
        assertEquals(MainActivity::class.java.name, waitStarted(login).component?.className)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)

        // The background panel fetch: user info, traffic, plan name, site name, subscribe URL.
        val storage = AuthStorage(app)
        // The subscribe URL is the value waited on; the remaining stored values are compared once
        // it is set.
        waitUntil("panel info") { storage.subscribeUrl != null }
        val user = store.user(email)
        assertEquals(user.id, storage.userId)
        assertEquals(user.transferEnable, storage.totalTraffic)
        assertEquals("基础套餐", storage.planName)
        // The site name is read straight from the aebox_auth preferences file rather than through
        // AuthStorage.
        assertEquals(store.appName, app.getSharedPreferences("aebox_auth", 0).getString("site_name", null))
        assertTrue(storage.subscribeUrl!!.contains(user.token))

        // Once the saved login lapses, the login screen offers the remembered email.
        storage.token = null
        val again = launch(LoginActivity::class.java)
        assertEquals(email, again.findViewById<EditText>(R.id.etEmail).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.cbRemember).isChecked)
    }

    @Test
    fun registerWithTheEmailCodeOpensMain() {
        val reg = launch(RegisterActivity::class.java)
        val spinner = reg.findViewById<Spinner>(R.id.spinnerEmailSuffix)
        waitUntil("suffix list") { spinner.adapter != null }
        // The spinner lists exactly the store's whitelist, in order. Picking index 2 and typing
        // only a prefix makes the address prefix plus whitelist entry 2.
        assertEquals(store.emailWhitelist, (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        spinner.setSelection(2)
        val name = "reg${System.nanoTime()}"
        val email = name + store.emailWhitelist[2]
        reg.type(R.id.etEmail, name)
        reg.click(R.id.btnSendCode)
        waitToast("验证码已发送到您的邮箱")
        val send = reg.findViewById<Button>(R.id.btnSendCode)
        assertFalse(send.isEnabled)
        assertTrue(send.text.toString(), send.text.endsWith("秒后重试"))
        // Idling the main looper for 61 seconds lets the resend countdown run out, which enables
        // the button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        assertEquals("发送验证码", send.text.toString())

        reg.type(R.id.etPassword, password); reg.type(R.id.etConfirmPassword, password)
        // The code is read from the store for this address; false is passed here for registration,
        // true in the reset test below.
        reg.type(R.id.etEmailCode, store.emailCode(email, false))
        reg.findViewById<CheckBox>(R.id.cbAgreeTerms).isChecked = true
        reg.click(R.id.btnRegister)
        assertEquals(MainActivity::class.java.name, waitStarted(reg).component?.className)
        val storage = AuthStorage(app)
        assertTrue(storage.isLoggedIn)
        assertEquals(store.user(email).id, storage.userId)
    }

    @Test
    fun registerChecksInputAndFollowsTheSiteConfig() {
        val reg = launch(RegisterActivity::class.java)
        waitUntil("site config") { reg.findViewById<Spinner>(R.id.spinnerEmailSuffix).adapter != null }
        fun attempt(prefix: String, pw: String, confirm: String, code: String, agree: Boolean) {
            reg.type(R.id.etEmail, prefix); reg.type(R.id.etPassword, pw); reg.type(R.id.etConfirmPassword, confirm)
            reg.type(R.id.etEmailCode, code); reg.findViewById<CheckBox>(R.id.cbAgreeTerms).isChecked = agree
            reg.click(R.id.btnRegister)
        }
        val name = "chk${System.nanoTime()}"
        attempt("", password, password, "123456", true)
        assertEquals("请输入邮箱", reg.error(R.id.etEmail))
        attempt(name, "short", "short", "123456", true)
        assertEquals("密码长度至少 8 位", reg.error(R.id.etPassword))
        attempt(name, password, "other1234", "123456", true)
        assertEquals("两次密码不一致", reg.error(R.id.etConfirmPassword))
        attempt(name, password, password, "", true)
        assertEquals("请输入邮箱验证码", reg.error(R.id.etEmailCode))
        attempt(name, password, password, "123456", false)
        // Not agreeing to the terms is reported by toast, not by a field error.
        assertEquals("请阅读并同意服务条款", ShadowToast.getTextOfLatestToast())
        attempt(name, password, password, "123456", true)
        waitToast("邮箱验证码有误或已过期")
        assertNull(shadowOf(reg).nextStartedActivity)

        val whitelist = store.emailWhitelist
        // Requiring an invite, closing registration and emptying the whitelist changes the site
        // config that a newly launched screen loads.
        store.inviteForce = true; store.registerDisabled = true; store.emailWhitelist = ArrayList()
        try {
            val closed = launch(RegisterActivity::class.java)
            waitUntil("closed registration") { !closed.findViewById<Button>(R.id.btnRegister).isEnabled }
            assertEquals("当前站点已关闭注册", ShadowToast.getTextOfLatestToast())
            assertEquals("必填", closed.findViewById<TextInputLayout>(R.id.tilInviteCode).helperText)
            // Even with an empty whitelist the spinner still offers five suffixes.
            assertEquals(5, closed.findViewById<Spinner>(R.id.spinnerEmailSuffix).adapter.count)
        } finally {
            // Restored in finally so a failed assertion cannot leave registration closed for the
            // tests that follow.
            store.inviteForce = false; store.registerDisabled = false; store.emailWhitelist = whitelist
        }
    }

    @Test
    fun forgotPasswordResetsAndTheNewPasswordLogsIn() {
        val email = TestSession.newUser()
        val login = launch(LoginActivity::class.java)
        login.click(R.id.tvForgotPassword)
        // The forgot link starts ForgotPasswordActivity; that same intent then launches it.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(ForgotPasswordActivity::class.java.name, intent.component?.className)
        val forgot = launch(ForgotPasswordActivity::class.java, intent)
        forgot.type(R.id.etEmail, email)
        forgot.click(R.id.btnSendCode)
        waitToast("验证码已发送到您的邮箱")
        // true asks the store for the reset code for this address, as the test expects one after
        // sending.
        val code = store.emailCode(email, true)!!
        val newPassword = "changed123"
        forgot.type(R.id.etNewPassword, newPassword); forgot.type(R.id.etConfirmPassword, newPassword)
        // Picks a code that surely differs from the real one: 000001 when the real code is 000000,
        // else 000000.
        forgot.type(R.id.etCode, if (code == "000000") "000001" else "000000")
        forgot.click(R.id.btnResetPassword)
        waitToast("邮箱验证码有误或已过期")
        forgot.type(R.id.etCode, code)
        forgot.click(R.id.btnResetPassword)
        waitToast("密码已重置,请使用新密码登录")
        // The reset screen finishes itself, while the first login activity stays usable for the
        // final login.
        assertTrue(forgot.isFinishing)

        login.type(R.id.etEmail, email); login.type(R.id.etPassword, newPassword)
        login.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, waitStarted(login).component?.className)
    }

    @Test
    fun newerServerVersionShowsADialogThatOpensTheDownload() {
        // Setting a newer server version makes the login screen offer the update; 1.0.0 is put
        // back in finally.
        store.setAndroidVersion("1.0.1")
        try {
            val login = launch(LoginActivity::class.java)
            waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Pending main-thread work is run before reading the intent the positive button
            // started.
            shadowOf(Looper.getMainLooper()).idle()
            val open = shadowOf(login).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals(store.androidDownloadUrl, open.dataString)
        } finally {
            store.setAndroidVersion("1.0.0")
        }
    }
}
