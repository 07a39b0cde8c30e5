package com.github.kr328.clash

import android.content.Context
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.LoginRequest
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.stub.panel.PanelServer
import com.github.kr328.clash.stub.panel.PanelStore
import kotlinx.coroutines.runBlocking

// Test helper: accounts on the panel stand-in, logged in through the app's own AuthApi and saved
// where the app keeps its login. pay() is the one place that marks an order paid (tests only).
object TestSession {
    const val PASSWORD = "secret123"

    val store: PanelStore get() = PanelServer.current().store

    fun newUser(): String {
        val email = "user${System.nanoTime()}@example.com"
        store.sendEmailCode(email, false)
        store.register(email, PASSWORD, PASSWORD, null, store.emailCode(email, false))
        return email
    }

    fun login(context: Context, email: String = newUser()): String {
        val data = runBlocking { NetworkModule.authApi.login(LoginRequest(email, PASSWORD)) }.data!!
        AuthStorage(context).saveLoginInfo(data.token!!, data.auth_data!!, false)
        return email
    }

    fun pay(email: String, planId: Int = 1, period: String = "month_price") {
        val order = store.createOrder(store.user(email), planId, period, null)
        store.setOrderStatus(order.tradeNo, 1)
    }
}
