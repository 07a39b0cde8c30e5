/*
 * Drives ShopActivity and OrdersActivity under Robolectric against the panel store, logged in
 * through TestSession, and checks both what the screens show and the orders the store records. The
 * helpers share one pattern: run the main looper's due tasks, test a condition, and sleep so the
 * app's background calls can finish. openPlan builds the shop, lays out the plan list so its rows
 * exist, and clicks one plan. Only test code marks an order paid, through store.setOrderStatus.
 * The app polls on a delay, so the polling test must move the looper clock forward with idleFor.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.model.CouponDto
import com.github.kr328.clash.data.model.PurchasePeriod
import com.github.kr328.clash.data.repository.ShopRepository
import com.github.kr328.clash.stub.panel.PanelServer
import com.github.kr328.clash.viewmodel.ShopUiState
import com.github.kr328.clash.viewmodel.ShopViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

// Buying a plan in ShopActivity against the panel stand-in.
@RunWith(PanelTestRunner::class)
class ShopTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each use reads TestSession.store again rather than keeping
     * the one seen when the test instance was built.
     */
    private val store get() = TestSession.store
    private val site get() = PanelServer.current().baseUrl

    // Runs only what is due now: the app's polling (3 s / 5 s) waits for an explicit idleFor.
    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Up to 300 rounds with a 30 ms sleep, so roughly 9 s plus the idle time before the
        // AssertionError. idle() runs only tasks already due, and the sleep gives the app's
        // network threads time to post their results.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(30)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Casts whatever dialog is latest, so this throws ClassCastException if that dialog is not an
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * A dialog with no message view gives an empty string, which then matches no expected text.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()
    private fun waitDialog(text: String): AlertDialog {
        // Both checks are needed: the latest dialog can still be the one just dismissed, or a
        // showing dialog can carry other text.
        waitUntil("dialog '$text'") { ShadowDialog.getLatestDialog()?.isShowing == true && dialog().message().contains(text) }
        return dialog()
    }
    /**
     * The view type is inferred from the call site, so a wrong type fails only when the result is
     * used.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    private fun ViewGroup.child(i: Int): View = getChildAt(i)

    /** Opens the shop and picks plan [planIndex]; returns once periods and payment methods are shown. */
    private fun openPlan(planIndex: Int): ShopActivity {
        // setup() takes the activity through create, start, resume and visible before the plans
        // are loaded.
        val shop = Robolectric.buildActivity(ShopActivity::class.java, Intent(app, ShopActivity::class.java)).setup().get()
        val plans = shop.view<RecyclerView>(R.id.plansRecyclerView)
        waitUntil("plans") { plans.adapter!!.itemCount > 0 }
        // Without measure and layout the RecyclerView creates no child views and getChildAt
        // returns null; the 4000 px height leaves room for every plan row.
        plans.measure(0, 0); plans.layout(0, 0, 1000, 4000)
        // The child index matches the adapter position only because all rows fit in the laid-out
        // height.
        plans.getChildAt(planIndex).performClick()
        waitUntil("payment methods") {
            shop.view<ViewGroup>(R.id.paymentMethodContainer).childCount > 0 && shop.view<View>(R.id.createOrderButton).isEnabled
        }
        return shop
    }

    /**
     * Takes the user's newest order and throws NoSuchElementException if that user has none.
     */
    private fun orderOf(email: String) = store.orders.last { it.userId == store.user(email).id }

    @Test
    fun buyPlanWithCouponThenCheckUnpaidAndCancel() {
        val email = TestSession.login(app)
        val shop = Robolectric.buildActivity(ShopActivity::class.java, Intent(app, ShopActivity::class.java)).setup().get()
        val plans = shop.view<RecyclerView>(R.id.plansRecyclerView)
        waitUntil("plans") { plans.adapter!!.itemCount > 0 }
        plans.measure(0, 0); plans.layout(0, 0, 1000, 4000)
        val names = (0 until plans.childCount).map { plans.getChildAt(it).findViewById<TextView>(R.id.planName).text.toString() }
        // Three names are shown, so one plan the store holds is left out of the list.
        assertEquals(listOf("基础套餐", "高级套餐", "流量包"), names) // the hidden plan is not offered
        assertEquals("¥10/月", plans.getChildAt(0).findViewById<TextView>(R.id.planPrice).text.toString())
        val features = plans.getChildAt(1).findViewById<ViewGroup>(R.id.featuresContainer)
        assertEquals(listOf("✓ 300GB 流量", "✓ 高速节点，适合视频与游戏", "✓ 专线节点"),
            (0 until features.childCount).map { (features.getChildAt(it) as TextView).text.toString() })

        plans.getChildAt(0).performClick()
        val periods = shop.view<ViewGroup>(R.id.periodContainer)
        val methods = shop.view<ViewGroup>(R.id.paymentMethodContainer)
        waitUntil("payment methods") { methods.childCount == 2 }
        assertEquals(4, periods.childCount)
        // The second period button is the quarter, which costs 28.00 for this plan.
        periods.child(1).performClick() // quarter: 28.00
        methods.child(1).performClick() // 扫码支付
        val price = shop.view<TextView>(R.id.priceText)
        assertEquals("28.00", price.text.toString())

        val coupon = shop.view<TextView>(R.id.couponInput)
        val couponError = shop.view<TextView>(R.id.couponErrorText)
        coupon.text = "EXPIRED10"
        shop.view<View>(R.id.verifyCouponButton).performClick()
        waitUntil("coupon error") { couponError.visibility == View.VISIBLE }
        // An expired coupon shows the error and leaves the price unchanged at 28.00.
        assertEquals("优惠券已过期", couponError.text.toString())
        assertEquals("28.00", price.text.toString())

        coupon.text = "WELCOME20"
        shop.view<View>(R.id.verifyCouponButton).performClick()
        // WELCOME20 takes 20 percent off: 28.00 × 0.20 = 5.60, and 28.00 − 5.60 = 22.40.
        waitUntil("discounted price") { price.text.contains("-5.60") }
        assertEquals("原价:  28.00\n优惠:  -5.60\n应付:  22.40", price.text.toString())
        assertEquals(View.GONE, couponError.visibility)

        shop.view<View>(R.id.createOrderButton).performClick()
        var browser: Intent? = null
        // nextStartedActivity removes the intent it returns, so the value is kept in browser for
        // the assertions below.
        waitUntil("payment page") { browser = shadowOf(shop).nextStartedActivity; browser != null }
        val order = orderOf(email)
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertEquals("$site/pay?trade_no=${order.tradeNo}", browser!!.dataString)
        // Amounts are in cents (2800 total, 560 off). The second payment method was clicked, and
        // the order records 2.
        assertEquals(listOf(1, "quarter_price", 2800, 560, "WELCOME20", 2),
            listOf(order.planId, order.period, order.totalAmount, order.discountAmount, order.couponCode, order.paymentMethod))

        val confirm = waitDialog("实付金额: ¥22.40")
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // "已支付"
        // Answering that payment was not found leads to a cancel prompt; confirming it sets the
        // order status to 2 and keeps the shop on step 2.
        waitDialog("暂未检测到支付成功").getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // "取消"
        waitDialog("订单将被取消").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("order cancelled") { ShadowToast.getTextOfLatestToast() == "订单已取消" }
        assertEquals(2, order.status)
        assertEquals(View.VISIBLE, shop.view<View>(R.id.step2Layout).visibility)
    }

    @Test
    fun paidOrderIsSeenByPolling() {
        val email = TestSession.login(app)
        val shop = openPlan(1)
        shop.view<View>(R.id.createOrderButton).performClick()
        waitDialog("支付金额: ¥25.00")
        // Only test code marks an order paid; the app's polling (every 3 s) must notice it.
        store.setOrderStatus(orderOf(email).tradeNo, 1)
        // Moves the main looper clock forward 3 s so the app's delayed status check runs; idle()
        // alone would never reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil("paid result") { shadowOf(shop).resultCode == Activity.RESULT_OK }
        waitDialog("您的套餐已成功激活").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shop.isFinishing)
        // A paid order sets needRefresh in AuthStorage.
        assertTrue(AuthStorage(app).needRefresh)
    }

    @Test
    fun paidOrderCheckedByTheUserReturnsThePaidResult() {
        val email = TestSession.login(app)
        val shop = openPlan(1)
        shop.view<View>(R.id.createOrderButton).performClick()
        val confirm = waitDialog("支付金额: ¥25.00")
        store.setOrderStatus(orderOf(email).tradeNo, 1)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // "已支付"
        waitDialog("请返回主页查看更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shop.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(shop).resultCode)
        assertTrue(AuthStorage(app).needRefresh)
    }

    @Test
    fun newOrderWhileOneIsUnpaidLeadsToOrders() {
        val email = TestSession.login(app)
        // An unpaid order for plan 2, monthly, made directly in the store before the shop opens.
        val pending = store.createOrder(store.user(email), 2, "month_price", null)
        val shop = openPlan(0)
        shop.view<View>(R.id.createOrderButton).performClick()
        waitDialog(app.getString(R.string.unpaid_order_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(shop).nextStartedActivity
        assertEquals(OrdersActivity::class.java.name, next.component?.className)
        // Only the earlier order exists, so following the prompt created no second order.
        assertEquals(1, store.orders.count { it.userId == store.user(email).id }) // no second order

        val orders = Robolectric.buildActivity(OrdersActivity::class.java, next).setup().get()
        val list = orders.view<RecyclerView>(R.id.ordersRecyclerView)
        waitUntil("orders listed") { list.adapter!!.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("高级套餐", list.getChildAt(0).findViewById<TextView>(R.id.planNameText).text.toString())
        assertEquals("待支付", list.getChildAt(0).findViewById<TextView>(R.id.statusText).text.toString())
        // Opening the orders screen leaves the pending order's status at 0.
        assertEquals(0, pending.status)
    }

    @Test
    fun priceMathsAndCouponMessages() {
        TestSession.login(app)
        val repo = ShopRepository()
        val plans = runBlocking { repo.getVisiblePlans() }
        assertEquals(listOf(1, 2, 3), plans.map { it.id })
        // Destructuring takes the first and third of the three plans; it throws if fewer than
        // three are returned.
        val (basic, _, pack) = plans
        assertEquals(28.0, repo.getPlanPrice(basic, PurchasePeriod.QUARTER)!!, 0.001)
        // A period the plan does not sell gives null, not zero.
        assertNull(repo.getPlanPrice(basic, PurchasePeriod.TWO_YEAR))
        assertEquals(5.0, repo.getPlanPrice(pack, PurchasePeriod.ONETIME)!!, 0.001)

        // "2" is percent off, "1" an amount in cents; never below zero; an invalid coupon takes nothing off.
        fun final(price: Double, type: String, value: Double, valid: Boolean = true) =
            ShopUiState(originalPrice = price, couponData = CouponDto(value, type, "c", value), couponValid = valid).finalPrice
        assertEquals(22.4, final(28.0, "2", 20.0), 0.001)
        // Type "1" subtracts cents: 500 cents is 5.00, and 25.00 − 5.00 = 20.00.
        assertEquals(20.0, final(25.0, "1", 500.0), 0.001)
        // 3.00 − 5.00 would be −2.00, which is raised to 0.
        assertEquals(0.0, final(3.0, "1", 500.0), 0.001)
        assertEquals(28.0, final(28.0, "2", 20.0, valid = false), 0.001)

        // runCatching turns a thrown coupon check into its message; a coupon that passes gives
        // null.
        fun couponError(code: String, plan: Int) = runCatching { runBlocking { repo.checkCoupon(code, plan) } }.exceptionOrNull()?.message
        assertEquals("优惠券不存在", couponError("NOPE", 1))
        assertEquals("优惠券已过期", couponError("EXPIRED10", 1))
        assertEquals("该优惠券不适用于此套餐", couponError("MINUS5", 1))
        assertEquals("优惠券码不能为空", couponError(" ", 1))
        // The lowercase code is accepted for plan 2, so the lookup does not depend on case.
        val minus5 = runBlocking { repo.checkCoupon("minus5", 2) }
        assertEquals(listOf("1", 500.0), listOf(minus5.type, minus5.value))

        // A period the plan does not sell is refused before any order.
        val vm = ShopViewModel(repo)
        vm.selectPlan(pack)
        vm.selectPeriod(PurchasePeriod.YEAR)
        assertEquals("该套餐不支持年付周期", vm.uiState.value.error)
        // A refused period sets the error and leaves the selection empty, so no order can use it.
        assertNull(vm.uiState.value.selectedPeriod)
    }
}
