/*
 * Orders screen built on plain views: an OrderViewModel holds the list, loading and error state as
 * LiveData, and its observers drive the RecyclerView, empty layout, progress bar and toasts. The
 * list is fetched on every resume. Pay loads payment methods from ShopRepository, picks one,
 * checks out, then opens the returned link in a browser or reports a balance payment directly.
 * Cancelling goes through a confirm dialog to the view model, and the adapter rebinds the row
 * buttons to each order.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.model.OrderDto
import com.github.kr328.clash.data.model.PaymentMethodDto
import com.github.kr328.clash.data.repository.ShopRepository
import com.github.kr328.clash.viewmodel.OrderViewModel
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * 我的订单：列出订单，待支付的订单可支付（在浏览器中打开支付页面）或取消。
 */
class OrdersActivity : AppCompatActivity() {

    /**
     * The factory builds the view model with auth storage from the application context, so the
     * model doesn't hold this activity.
     */
    private val viewModel: OrderViewModel by viewModels {
        viewModelFactory { initializer { OrderViewModel(AuthStorage(applicationContext)) } }
    }

    /**
     * Created on first use, which is the first pay or checkout.
     */
    private val repository by lazy { ShopRepository() }

    private lateinit var ordersRecyclerView: RecyclerView
    private lateinit var emptyLayout: View
    private lateinit var progressBar: ProgressBar
    /**
     * An inner class, so it can reach the view model and the pay and cancel helpers.
     */
    private val ordersAdapter = OrdersAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        progressBar = findViewById(R.id.progressBar)
        emptyLayout = findViewById(R.id.emptyLayout)
        ordersRecyclerView = findViewById(R.id.ordersRecyclerView)
        ordersRecyclerView.layoutManager = LinearLayoutManager(this)
        ordersRecyclerView.adapter = ordersAdapter

        // Finishing here means going back from the shop skips this list.
        findViewById<MaterialButton>(R.id.goToShopButton).setOnClickListener {
            startActivity(Intent(this, ShopActivity::class.java))
            finish()
        }

        // Both views flip together: an empty list shows the empty layout and hides the list.
        viewModel.orders.observe(this) { orders ->
            ordersAdapter.submitList(orders)
            emptyLayout.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
            ordersRecyclerView.visibility = if (orders.isEmpty()) View.GONE else View.VISIBLE
        }
        viewModel.loading.observe(this) { loading ->
            progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        }
        // On error the empty layout is shown only when no orders are loaded, so a failed refresh
        // keeps a list that is already shown.
        viewModel.error.observe(this) { error ->
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                if (viewModel.orders.value.isNullOrEmpty()) emptyLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also refreshes the list when coming back from the payment page
        viewModel.fetchOrders()
    }

    /**
     * Only asks for confirmation; the cancel request and its result toasts go through the view
     * model.
     */
    private fun confirmCancel(order: OrderDto) {
        AlertDialog.Builder(this)
            .setTitle("取消订单")
            .setMessage("确定要取消订单 ${order.tradeNo} 吗？")
            .setPositiveButton("确定") { _, _ ->
                viewModel.cancelOrder(
                    order.tradeNo,
                    onSuccess = { Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show() },
                    onError = { msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
                )
            }
            .setNegativeButton("返回", null)
            .show()
    }

    /**
     * 支付待支付订单：选择支付方式（只有一种时直接使用），再发起支付。
     */
    private fun pay(order: OrderDto) {
        // The progress bar covers only the method request; a failed request is logged and treated
        // like an empty list.
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            val methods = runCatching { repository.getPaymentMethods() }
                .onFailure { Log.e("OrdersActivity", "获取支付方式失败", it) }
                .getOrNull()
            progressBar.visibility = View.GONE
            when {
                methods.isNullOrEmpty() ->
                    Toast.makeText(this@OrdersActivity, "获取支付方式失败", Toast.LENGTH_SHORT).show()
                // With one method no chooser is shown; with two, a dialog lists their names and
                // the tapped index picks the method.
                methods.size == 1 -> checkout(order, methods[0])
                else -> AlertDialog.Builder(this@OrdersActivity)
                    .setTitle("选择支付方式")
                    .setItems(methods.map { it.name }.toTypedArray()) { _, which ->
                        checkout(order, methods[which])
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }

    private fun checkout(order: OrderDto, method: PaymentMethodDto) {
        // The progress bar is hidden on both the success and failure paths.
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            runCatching {
                repository.checkout(order.tradeNo, method.id)
            }.onSuccess { result ->
                progressBar.visibility = View.GONE
                // Takes the first non-blank of paymentUrl, redirectUrl and qrCode; e.g. a blank
                // paymentUrl and a set redirectUrl opens the redirect link.
                val url = result.paymentUrl?.takeIf { it.isNotBlank() }
                    ?: result.redirectUrl?.takeIf { it.isNotBlank() }
                    ?: result.qrCode?.takeIf { it.isNotBlank() }
                // A balance payment needs no link: status 1 counts as success, and the orders are
                // refetched so the row updates.
                if (result.type == "balance") {
                    Toast.makeText(this@OrdersActivity, if (result.status == 1) "支付成功" else result.message ?: "支付失败", Toast.LENGTH_SHORT).show()
                    viewModel.fetchOrders()
                } else if (url != null) {
                    try {
                        // Throws when no app can open the link, hence the catch.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        Log.e("OrdersActivity", "无法打开支付页面: ${e.message}", e)
                        Toast.makeText(this@OrdersActivity, "无法打开支付页面", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@OrdersActivity, "支付链接为空", Toast.LENGTH_SHORT).show()
                }
            }.onFailure { error ->
                progressBar.visibility = View.GONE
                Toast.makeText(this@OrdersActivity, error.message ?: "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    inner class OrdersAdapter : RecyclerView.Adapter<OrdersAdapter.ViewHolder>() {

        private var orders: List<OrderDto> = emptyList()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        fun submitList(items: List<OrderDto>) {
            this.orders = items
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val planNameText: TextView = view.findViewById(R.id.planNameText)
            private val statusText: TextView = view.findViewById(R.id.statusText)
            private val periodText: TextView = view.findViewById(R.id.periodText)
            private val amountText: TextView = view.findViewById(R.id.amountText)
            private val dateText: TextView = view.findViewById(R.id.dateText)
            private val actionButtons: View = view.findViewById(R.id.actionButtons)
            private val cancelButton: MaterialButton = view.findViewById(R.id.cancelButton)
            private val payButton: MaterialButton = view.findViewById(R.id.payButton)

            /**
             * Called again for each recycled row.
             */
            fun bind(order: OrderDto) {
                planNameText.text = order.planName ?: "订单 ${order.tradeNo}"
                statusText.text = viewModel.getOrderStatusText(order.status)
                statusText.setTextColor(viewModel.getOrderStatusColor(order.status))
                periodText.text = viewModel.getPeriodText(order.period)
                // Amounts are in cents
                amountText.text = String.format("\u00a5%.2f", (order.finalAmount ?: order.totalAmount) / 100)
                dateText.text = viewModel.formatDate(order.createdAt)

                // Only a pending order can be paid or cancelled
                actionButtons.visibility = if (order.status == 0) View.VISIBLE else View.GONE
                // Listeners are set on every bind, so a recycled row never acts on the order it
                // showed before.
                cancelButton.setOnClickListener { confirmCancel(order) }
                payButton.setOnClickListener { pay(order) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflated with the activity's inflater and not attached, so the RecyclerView adds it
            // itself.
            val view = layoutInflater.inflate(R.layout.item_order, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(orders[position])
        }

        override fun getItemCount() = orders.size
    }
}
