/*
 * Checks the user centre under Robolectric against the panel store: its entries open the right
 * screens, logout clears the saved login even when the profile service can't be bound, invite
 * codes are made and copied, and the traffic log lists records. Each test logs in a fresh user
 * through TestSession first. It then reads results both from the started-intent queue of the
 * shadow activity and from the store's own lists. Waiting goes through ProxyUi.waitUntil, because
 * clicks whose work runs in the background need time before their intent or views appear.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.service.ProfileService
import com.github.kr328.clash.util.SubscriptionImporter
import com.github.kr328.clash.stub.panel.PanelServer
import com.github.kr328.clash.ui.activity.InviteActivity
import com.github.kr328.clash.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// The user centre's entries, invite codes, the traffic log, against the panel stand-in.
@RunWith(PanelTestRunner::class)
class UserCenterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store get() = TestSession.store
    private val site get() = PanelServer.current().baseUrl

    private fun waitUntil(what: String, condition: () -> Boolean) = ProxyUi.waitUntil(what, condition)

    /**
     * setup() runs the activity through create, start and resume, so its initial loads have
     * started when this returns.
     */
    private fun <A : Activity> launch(cls: Class<A>): A = Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun entriesOpenTheirScreensAndTheWebsite() {
        TestSession.login(app)
        val center = launch(UserCenterActivity::class.java)
        // Each call removes the next started intent from the queue, so every assertion sees the
        // intent from the click just before it.
        val started = { shadowOf(center).nextStartedActivity }

        // These three entries start their screens at once, with no waiting.
        center.click(R.id.action_my_orders)
        assertEquals(OrdersActivity::class.java.name, started().component?.className)
        center.click(R.id.action_my_invite)
        assertEquals(InviteActivity::class.java.name, started().component?.className)
        center.click(R.id.action_traffic_log)
        assertEquals(TrafficLogActivity::class.java.name, started().component?.className)

        // The website intent comes later than the others and needs a wait.
        center.click(R.id.action_open_website)
        var browser: Intent? = null
        waitUntil("browser intent") { browser = started(); browser != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertEquals(site, browser!!.dataString)
    }

    @Test
    fun logoutClearsTheLoginAndReturnsToLogin() {
        // Registers the app's bound services so logout can reach them.
        ServiceHost.register(app)
        TestSession.login(app)
        val center = launch(UserCenterActivity::class.java)

        center.click(R.id.action_logout)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        var next: Intent? = null
        waitUntil("login screen") { next = shadowOf(center).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component?.className)
        assertFalse(AuthStorage(app).isLoggedIn)
        assertTrue(center.isFinishing)
    }

    @Test
    fun logoutWithoutTheProfileServiceStillClearsTheLogin() {
        ServiceHost.register(app)
        TestSession.login(app)
        // The profile service can't be bound: the panel profiles' cleanup fails and says so.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, ProfileService::class.java))
        // With ProfileService unbindable, the profile cleanup throws IllegalStateException. The
        // rest of the test shows that logout still clears the login despite this.
        assertThrows(IllegalStateException::class.java) { ProxyUi.call { SubscriptionImporter.clearPanelProfiles(app) } }
        val center = launch(UserCenterActivity::class.java)

        center.click(R.id.action_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("login screen") { shadowOf(center).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertFalse(AuthStorage(app).isLoggedIn)
    }

    @Test
    fun inviteCodesGenerateListAndCopyLinks() {
        val email = TestSession.login(app)
        val invite = launch(InviteActivity::class.java)
        val list = invite.findViewById<ViewGroup>(R.id.inviteCodeListContainer)
        val empty = invite.findViewById<TextView>(R.id.tvEmptyHint)
        waitUntil("empty hint") { empty.visibility == View.VISIBLE }
        assertEquals(0, list.childCount)

        // Each click must add exactly one card before the next click.
        for (n in 1..2) {
            invite.click(R.id.btnGenerateCode)
            waitUntil("code $n listed") { list.childCount == n }
        }
        assertEquals(View.GONE, empty.visibility)
        assertTrue(invite.findViewById<Button>(R.id.btnGenerateCode).isEnabled)

        val user = store.user(email)
        val codes = store.inviteCodes.filter { it.userId == user.id }.map { it.code }
        // In each card's visible texts the invite link is at index 3.
        val links = (0 until 2).map { texts(list.getChildAt(it)) }
        // Compared as sets because the cards' order is not asserted against the store's.
        assertEquals(codes.map { "$site/#/register?code=$it" }.toSet(), links.map { it[3] }.toSet())

        // Each card's button copies that card's own link.
        buttons(list.getChildAt(1)).single().performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(links[1][3], clip.getItemAt(0).text.toString())
        assertEquals("已复制邀请链接", ShadowToast.getTextOfLatestToast())

        // At the server's limit the failure is shown and the list stays.
        repeat(store.inviteCodeLimit - 2) { store.newInviteCode(user) }
        invite.click(R.id.btnGenerateCode)
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("生成失败") }
        assertTrue(invite.findViewById<Button>(R.id.btnGenerateCode).isEnabled)
    }

    @Test
    fun trafficLogShowsDailyRecordsOrTheEmptyView() {
        TestSession.login(app)
        val none = launch(TrafficLogActivity::class.java)
        // A user with no traffic sees the empty view and a hidden list.
        waitUntil("empty view") { none.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, none.findViewById<View>(R.id.recycler_view).visibility)

        // Logging in again with a new user replaces the saved login, so the next screen reads that
        // user's records.
        val email = TestSession.login(app)
        store.addTraffic(email, 1_500_000, 2_250_000)
        val log = launch(TrafficLogActivity::class.java)
        val recycler = log.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("records") { recycler.adapter!!.itemCount > 0 }
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 2000)
        assertEquals(View.GONE, log.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = texts(recycler.getChildAt(0))
        // The row date must be today, formatted with the default locale.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        assertEquals(today, row[0])
        // The row shows 1.50 MB uploaded, 2.25 MB downloaded and 3.75 MB, their sum.
        assertTrue(row.toString(), row[1].contains("1.50 MB") && row[2].contains("2.25 MB") && row[3].contains("3.75 MB"))
    }

    /**
     * Button extends TextView, so it must be matched first; otherwise button labels would be
     * counted as texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is Button -> emptyList()
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
