/*
 * Tests the main screen's connect flow with Robolectric: plan checks that block connecting, the
 * first tap that imports the panel subscription, VPN consent, starting and stopping TunService or
 * ClashService, mode switching, node selection and subscription updates. UI results are read from
 * cards, toasts, dialogs and notifications, while profile and engine state are read directly
 * through withProfile and withClash. setUp clears the session override and tearDown destroys
 * services, so no test inherits another's state.
 */
package com.github.kr328.clash

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.view.LargeActionCard
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.ProfileService
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.stub.panel.PanelServer
import com.github.kr328.clash.stub.panel.PanelStore
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.io.File

// Connect / disconnect on the main screen: proxy mode, subscription update, service events and
// the subscription import.
@RunWith(PanelTestRunner::class)
class ConnectTest {
    private val app get() = ProxyUi.app
    private val store get() = TestSession.store
    private fun waitUntil(what: String, condition: () -> Boolean) = ProxyUi.waitUntil(what, condition)
    /**
     * Runs a suspend block and returns its result; used here to read profile and engine state
     * without going through the UI.
     */
    private fun <T> call(block: suspend () -> T) = ProxyUi.call(block)

    @Before
    fun setUp() {
        // The notification permission lets the services post the notifications asserted later.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ServiceHost.register(app)
        // The session override lives as long as the process: start each test as a fresh one.
        runBlocking { withClash { clearOverride(Clash.OverrideSlot.Session) } }
    }

    @After
    fun tearDown() {
        // Destroying every hosted service and draining the main looper keeps one test's services
        // and queued callbacks from reaching the next.
        ServiceHost.destroyAll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Logs the user in, opens MainActivity and waits until its plan refresh has copied expiry and
     * traffic from the store into AuthStorage, so later clicks see current plan data.
     */
    private fun launchMain(email: String): MainActivity {
        TestSession.login(app, email)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val user = store.user(email)
        waitUntil("plan refreshed") { AuthStorage(app).expiredAt == user.expiredAt && AuthStorage(app).totalTraffic == user.transferEnable }
        return main
    }

    private fun Activity.card(id: Int) = findViewById<LargeActionCard>(id)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes the last shown AlertDialog that is still showing with a matching title; closed dialogs
     * remain in ShadowDialog's list, hence the isShowing check.
     */
    private fun dialogTitled(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
        it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title
    }
    // bindService is recorded as a started service too: only the proxy services count here.
    private fun startedServices() = ServiceHost.runStartedServices(app).filter { it !is ProfileService }.map { it.javaClass }
    private fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /** First tap of a paid user: the panel subscription is downloaded and imported as the active profile. */
    private fun importOnFirstTap(main: MainActivity, user: PanelStore.User): Profile {
        main.click(R.id.clash_status_card)
        // The first tap only imports and asks for another tap, which is why no proxy service may
        // be running yet.
        waitUntil("subscription imported") { ShadowToast.showedToast("订阅下载完成,请再次点击连接") }
        val profile = call { withProfile { queryActive() } }!!
        // The name keeps the first eight token characters, so token "abcdef123" gives
        // "Panel-abcdef12". Expire is the panel's seconds value times 1000, in milliseconds.
        assertEquals(listOf("Panel-${user.token.take(8)}", Profile.Type.Url, "${PanelServer.current().baseUrl}/api/v1/client/subscribe?token=${user.token}", true, user.transferEnable, user.expiredAt * 1000),
            listOf(profile.name, profile.type, profile.source, profile.imported, profile.total, profile.expire))
        // The imported config must contain the HK 01 node that later tests select.
        assertTrue(File(app.filesDir, "imported/${profile.uuid}/config.yaml").readText().contains("HK 01"))
        assertEquals(emptyList<Class<*>>(), startedServices())
        return profile
    }

    @Test
    fun planCheckDialogsOnConnect() {
        val now = PanelStore.now()
        // No plan / expired / traffic used up: each shows its dialog, whose store button opens the shop.
        val cases = listOf<Pair<String, (PanelStore.User) -> Unit>>(
            app.getString(R.string.no_plan_title) to { _ -> },
            "套餐已过期" to { u -> u.planId = 1; u.transferEnable = 10L shl 30; u.expiredAt = now - 3600 },
            "流量已耗尽" to { u -> u.planId = 1; u.transferEnable = 1000; u.u = 600; u.d = 400; u.expiredAt = now + 86400 },
        )
        // Each case uses a fresh user so setups do not mix; the first keeps the user without a
        // plan. In the third, 600 up plus 400 down equals the 1000-byte allowance while the plan
        // has a day left.
        for ((title, setup) in cases) {
            val email = TestSession.newUser()
            setup(store.user(email))
            val main = launchMain(email)
            main.click(R.id.clash_status_card)
            waitUntil("dialog $title") { dialogTitled(title) != null }
            dialogTitled(title)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            var next = shadowOf(main).nextStartedActivity
            // Other intents may be queued before the shop's; they are skipped until ShopActivity's
            // appears or the queue is empty.
            while (next != null && next.component?.className != ShopActivity::class.java.name) next = shadowOf(main).nextStartedActivity
            assertEquals(title, ShopActivity::class.java.name, next?.component?.className)
            // The check stops the connect: nothing downloaded, nothing started.
            assertEquals(title, emptyList<Profile>(), call { withProfile { queryAll() } })
            assertEquals(emptyList<Class<*>>(), startedServices())
        }
    }

    @Test
    fun expiredLoginEndsTheSubscriptionDownloadWithAnError() {
        val email = TestSession.newUser()
        TestSession.pay(email)
        val main = launchMain(email)
        // The panel ends the session: the subscription query answers 403, is retried once and fails.
        synchronized(store) { store.sessions.values.remove(store.user(email).id) }
        main.click(R.id.clash_status_card)
        // startsWith accepts any detail the toast adds after the status code.
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("下载订阅失败: HTTP 403") }
        // The failed download leaves no profile behind.
        assertEquals(emptyList<Profile>(), call { withProfile { queryAll() } })
    }

    @Test
    fun connectWithVpnConsentShowsRunningTogglesModeAndDisconnects() {
        val email = TestSession.newUser()
        TestSession.pay(email)
        UiStore(app).enableVpn = true
        val main = launchMain(email)
        val profile = importOnFirstTap(main, store.user(email))

        // Second tap asks for VPN consent; refused, nothing starts.
        val consent = Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")
        // A non-null prepare result makes the app ask for consent with this intent; null later
        // means consent is already held.
        ShadowVpnService.setPrepareResult(consent)
        main.click(R.id.clash_status_card)
        waitUntil("consent asked") { shadowOf(main).nextStartedActivityForResult?.intent?.component == consent.component }
        // Returning RESULT_CANCELED stands for the user refusing, so no service may start.
        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Class<*>>(), startedServices())

        // Granted: TunService starts, the cards show running, the node and the mode.
        main.click(R.id.clash_status_card)
        waitUntil("consent asked again") { shadowOf(main).nextStartedActivityForResult != null }
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null)
        var started = emptyList<Class<*>>()
        // started is saved inside the wait so the assertion checks the same list that ended it.
        waitUntil("service started") { started = startedServices(); started.isNotEmpty() }
        assertEquals(listOf(TunService::class.java), started)
        val status = main.card(R.id.clash_status_card)
        val proxy = main.card(R.id.current_proxy_card)
        val mode = main.card(R.id.proxy_mode_card)
        waitUntil("running") { status.text == app.getString(R.string.running) }
        // The forwarded traffic is shown from the start, before the first tick.
        assertTrue("${status.subtext}", Regex("已转发 [\\d.]+ (B|KiB|MiB|GiB)").matches(status.subtext ?: ""))
        assertEquals(app.getString(R.string.rule_mode), mode.subtext)
        assertEquals(View.VISIBLE, proxy.visibility)
        val shown = notification(R.id.nf_vpn_status)!!
        // The notification title is the active profile's name, set by the import.
        assertEquals(profile.name, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.clash_notification_content), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The card shows the selected node; the mode card switches to global (GLOBAL's node) and back.
        assertTrue(call { withClash { patchSelector("节点选择", "HK 01") } })
        main.click(R.id.proxy_mode_card)
        // In global mode the proxy card shows the group GLOBAL points at, not the node chosen
        // inside it.
        waitUntil("global mode, GLOBAL's node") { mode.subtext == app.getString(R.string.global_mode) && proxy.subtext == "节点选择" }
        assertEquals(TunnelState.Mode.Global, call { withClash { queryTunnelState().mode } })
        main.click(R.id.proxy_mode_card)
        waitUntil("rule mode, the selected node") { mode.subtext == app.getString(R.string.rule_mode) && proxy.subtext == "HK 01" }

        // Disconnect: the service stops itself, the card shows stopped and the notification goes.
        main.click(R.id.clash_status_card)
        // destroyStopped reports services that stopped themselves, confirming the disconnect
        // reached the service.
        waitUntil("service stopped") { ServiceHost.destroyStopped().isNotEmpty() }
        waitUntil("stopped") { status.text == app.getString(R.string.stopped) }
        assertEquals(View.GONE, proxy.visibility)
        assertNull(notification(R.id.nf_vpn_status))
    }

    @Test
    fun clashServiceKeepsSelectionAndSubscriptionUpdatesOnlyWhileStopped() {
        val email = TestSession.newUser()
        TestSession.pay(email)
        UiStore(app).enableVpn = false
        val main = launchMain(email)
        val profile = importOnFirstTap(main, store.user(email))
        val status = main.card(R.id.clash_status_card)
        val proxy = main.card(R.id.current_proxy_card)

        // Without VPN the only service expected is ClashService.
        fun connect() {
            main.click(R.id.clash_status_card)
            var started = emptyList<Class<*>>()
            waitUntil("service started") { started = startedServices(); started.isNotEmpty() }
            assertEquals(listOf(ClashService::class.java), started)
            waitUntil("running") { status.text == app.getString(R.string.running) }
        }
        fun disconnect() {
            main.click(R.id.clash_status_card)
            waitUntil("service stopped") { ServiceHost.destroyStopped().isNotEmpty() }
            waitUntil("stopped") { status.text == app.getString(R.string.stopped) }
        }

        // Without VPN no consent is asked: ClashService starts and posts its notification.
        connect()
        // No activity was started for a result, so no consent was asked.
        assertTrue(shadowOf(main).nextStartedActivityForResult == null)
        assertEquals(profile.name, notification(R.id.nf_clash_status)!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // While running the subscription is not updated.
        main.click(R.id.update_subscription_label)
        // The update is refused with a toast while connected.
        waitUntil("refused") { ShadowToast.showedToast("请先关闭连接后再更新节点") }

        // A node picked while running is still selected after reconnecting.
        assertTrue(call { withClash { patchSelector("节点选择", "JP 01") } })
        disconnect()
        connect()
        waitUntil("kept selection") { proxy.subtext == "JP 01" }
        disconnect()

        // Stopped: the update downloads again (new counters) and the main screen toasts the result.
        store.addTraffic(email, 1000, 2000)
        main.click(R.id.update_subscription_label)
        waitUntil("updated") { ShadowToast.showedToast("✅ ${profile.name} 更新成功") }
        val updated = call { withProfile { queryActive() } }!!
        assertEquals(listOf(1000L, 2000L), listOf(updated.upload, updated.download))
        // A later updatedAt proves the profile was written again.
        assertTrue(updated.updatedAt > profile.updatedAt)

        // The plan expires on the panel: the download is refused and the failure is toasted.
        store.user(email).expiredAt = PanelStore.now() - 60
        main.click(R.id.update_subscription_label)
        waitUntil("failed") { ShadowToast.showedToast("❌ ${profile.name} 更新失败") }
    }
}
