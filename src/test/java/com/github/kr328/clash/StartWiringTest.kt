package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.config.AppConfig
import com.github.kr328.clash.config.RemoteConfigManager
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.LoginRequest
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.stub.panel.PanelServer
import com.github.kr328.clash.ui.auth.LoginActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

// The Application fetches the API domains from the remote config, calls go to the first
// domain with the saved login, a logged-in start goes straight to the main screen; failover.
@RunWith(PanelTestRunner::class)
class StartWiringTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server get() = PanelServer.current()

    @Test
    fun launchFetchesDomainsSendsTheLoginAndSkipsTheLoginScreen() {
        assertEquals(listOf(server.baseUrl), RemoteConfigManager.getAllDomains())
        assertEquals(server.baseUrl, AppConfig.currentBaseUrl)
        val cached = app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString("cached_urls", null)
        assertTrue(cached.toString(), cached!!.contains(server.baseUrl))

        // The stand-in refuses user endpoints without the saved auth_data as Authorization.
        val email = TestSession.login(app)
        assertEquals(email, runBlocking { NetworkModule.panelApi.getUserInfo() }.data!!.email)

        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun unresolvableFirstDomainFailsOverToTheSecond() {
        val port = server.port
        val config = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        config.createContext("/config.json") { ex ->
            val body = """{"url":["http://nohost.invalid:$port","http://127.0.0.1:$port"]}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        config.start()
        val previous = System.getProperty("clash.remote_config_url")
        NetworkModule.siteUrlApi
        try {
            System.setProperty("clash.remote_config_url", "http://127.0.0.1:${config.address.port}/config.json")
            runBlocking { RemoteConfigManager.getApiDomains() }
            NetworkModule.rebuildRetrofit()
            assertEquals("http://nohost.invalid:$port", AppConfig.currentBaseUrl)
            // A service got before the failover (as a screen keeps one) still calls the first domain.
            val stale = NetworkModule.authApi

            // Every service follows the rebuilt Retrofit: this call reaches the first domain and fails over.
            runBlocking { NetworkModule.siteUrlApi.getGuestConfig() }
            assertEquals(1, RemoteConfigManager.currentDomainIndex)
            assertEquals("http://127.0.0.1:$port", AppConfig.currentBaseUrl)

            // Within the cooldown the failed domain's calls go to the working one, with no second switch.
            val email = TestSession.newUser()
            assertTrue(runBlocking { stale.login(LoginRequest(email, TestSession.PASSWORD)) }.data!!.auth_data!!.isNotEmpty())
            TestSession.login(app, email)
            assertEquals(1, RemoteConfigManager.currentDomainIndex)
            assertEquals(email, runBlocking { NetworkModule.panelApi.getUserInfo() }.data!!.email)
            assertTrue(AuthStorage(app).isLoggedIn)
        } finally {
            System.setProperty("clash.remote_config_url", previous)
            config.stop(0)
        }
    }
}
