/*
 * Drives OrdersActivity under Robolectric against the panel server's shared store. Each test logs
 * in through TestSession, seeds that user's orders in the store, opens the activity and then polls
 * the main looper until the asynchronous load shows on screen. One test pays and cancels a pending
 * order, checking the browser intent and the store's order fields. The other checks that the empty
 * state leads to the shop.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.stub.panel.PanelServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// The orders screen (OrdersActivity) against the panel stand-in.
@RunWith(PanelTestRunner::class)
class OrdersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store get() = TestSession.store

    /**
     * Each try first runs the main looper's queued work, so results posted back from background
     * threads reach the views. With 300 tries and 30 ms sleeps, that is roughly 9 s plus idle time
     * before it throws.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(30)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun open() = Robolectric.buildActivity(OrdersActivity::class.java, Intent(app, OrdersActivity::class.java)).setup().get()

    private fun RecyclerView.rows(): Map<String, View> {
        // Without this measure and layout the RecyclerView attaches no children and childCount
        // stays 0; the 3000-pixel height fits both rows.
        measure(0, 0); layout(0, 0, 1000, 3000)
        // Rows are keyed by status text, so two orders with the same status would collapse into
        // one entry (associateBy keeps the later one).
        return (0 until childCount).map { getChildAt(it) }.associateBy { it.text(R.id.statusText) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listPayAndCancelPendingOrder() {
        val email = TestSession.login(app)
        TestSession.pay(email, planId = 2, period = "year_price")
        val pending = store.createOrder(store.user(email), 1, "month_price", null)
        val orders = open()
        val list = orders.findViewById<RecyclerView>(R.id.ordersRecyclerView)
        // Two items are expected: the yearly plan paid through TestSession and the monthly order
        // left pending.
        waitUntil("orders") { list.adapter!!.itemCount == 2 }

        val rows = list.rows()
        val paid = rows.getValue("已支付")
        val row = rows.getValue("待支付")
        assertEquals(listOf("高级套餐", "年付", "¥240.00"), listOf(paid.text(R.id.planNameText), paid.text(R.id.periodText), paid.text(R.id.amountText)))
        assertEquals(listOf("基础套餐", "月付", "¥10.00"), listOf(row.text(R.id.planNameText), row.text(R.id.periodText), row.text(R.id.amountText)))
        assertEquals(View.GONE, paid.findViewById<View>(R.id.actionButtons).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.actionButtons).visibility)

        // Pay: two methods on the stand-in, so a chooser; the payment page opens in the browser.
        row.findViewById<View>(R.id.payButton).performClick()
        // The chooser counts as ready only once the latest dialog is an AlertDialog whose list
        // holds two entries.
        waitUntil("method chooser") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
        val chooser = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // This picks the first entry, which the store then records as payment method 1.
        chooser.performItemClick(chooser.adapter.getView(0, null, chooser), 0, 0)
        var browser: Intent? = null
        // nextStartedActivity consumes the intent it returns, so the condition keeps it in browser
        // rather than reading it twice.
        waitUntil("payment page") { browser = shadowOf(orders).nextStartedActivity; browser != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertEquals("${PanelServer.current().baseUrl}/pay?trade_no=${pending.tradeNo}", browser!!.dataString)
        assertEquals(1, pending.paymentMethod)

        // Cancel: confirm, the server cancels it and the list shows it cancelled without actions.
        row.findViewById<View>(R.id.cancelButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("cancelled") { ShadowToast.getTextOfLatestToast() == "订单已取消" }
        // After cancelling, the store keeps the same order object with status 2.
        assertEquals(2, pending.status)
        // Rows are laid out again on each poll so that the refreshed list is read.
        waitUntil("list refreshed") { list.rows().containsKey("已取消") }
        assertEquals(View.GONE, list.rows().getValue("已取消").findViewById<View>(R.id.actionButtons).visibility)
    }

    @Test
    fun emptyStateLeadsToShop() {
        TestSession.login(app)
        val orders = open()
        val empty = orders.findViewById<View>(R.id.emptyLayout)
        waitUntil("empty state") { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, orders.findViewById<View>(R.id.ordersRecyclerView).visibility)
        orders.findViewById<View>(R.id.goToShopButton).performClick()
        assertEquals(ShopActivity::class.java.name, shadowOf(orders).nextStartedActivity.component?.className)
        // Going to the shop also finishes the orders screen.
        assertTrue(orders.isFinishing)
    }
}
