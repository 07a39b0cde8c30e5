/*
 * Drives a three-step purchase flow: choose a plan, then a billing period, payment method and
 * optional coupon, then pay for the order the view model creates. Screens are driven by
 * ShopUiState: observeState collects the view model's state flow and passes each state to a
 * ShopStateCollector built around this activity, while clicks go back to the view model as
 * selectPlan, selectPeriod, validateCoupon, createOrder or checkout. Payment happens outside the
 * app. The payment URL opens in a browser, a non-cancelable confirmation dialog appears, and a
 * coroutine polls the order status for up to about five minutes. Resuming on a payment step, or
 * receiving the payment callback deep link, also asks the view model to check the order.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.data.model.ContentFeature
import com.github.kr328.clash.data.model.PaymentMethodDto
import com.github.kr328.clash.data.model.PlanDto
import com.github.kr328.clash.data.model.getAvailablePeriods
import com.github.kr328.clash.data.model.getPrice
import com.github.kr328.clash.data.model.parseFeatures
import com.github.kr328.clash.design.R as DesignR
import com.github.kr328.clash.viewmodel.ShopStep
import com.github.kr328.clash.viewmodel.ShopUiState
import com.github.kr328.clash.viewmodel.ShopViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopActivity : AppCompatActivity() {

    /**
     * The view model is scoped to this activity through a custom factory. Its uiState value is
     * also read synchronously in onResume and onBackPressed, so those decisions use the latest
     * state and not the last rendered one.
     */
    internal val viewModel: ShopViewModel by viewModels {
        ShopViewModelFactory(this)
    }

    // Kept so the payment confirmation dialog is not shown twice
    private var paymentConfirmDialog: AlertDialog? = null

    /**
     * Holds the coroutine started by startPollingPaymentStatus. At most one poll runs at a time,
     * because every start cancels the previous job first. Stopping cancels the job and clears this
     * to null.
     */
    private var pollingJob: Job? = null

    // Step 1 Views
    private lateinit var plansRecyclerView: RecyclerView
    private lateinit var plansAdapter: PlansAdapter

    // Step 2 Views
    private lateinit var periodContainer: GridLayout
    private lateinit var couponInput: TextInputEditText
    private lateinit var couponErrorText: TextView
    private lateinit var priceText: TextView
    private lateinit var createOrderButton: MaterialButton

    // Step 3 Views
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var paymentAdapter: PaymentMethodsAdapter
    private lateinit var checkoutButton: MaterialButton

    /**
     * These are internal rather than private, so other code in the module that holds this activity
     * can update the loading and error views.
     */
    internal lateinit var progressBar: ProgressBar
    internal lateinit var errorText: TextView
    private lateinit var stepContainer: FrameLayout

    /**
     * Views are bound before observeState starts collecting, because rendering a state touches
     * lateinit fields that would throw if they were still unset. The callback intent is handled
     * last, so a launch from the payment deep link checks the order right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)

        setupViews()
        observeState()
        // Handle a payment callback deep link
        handlePaymentCallback(intent)
    }


    /**
     * The same deep-link check as in onCreate runs for intents delivered to an already running
     * instance. Only the intent passed in is read here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePaymentCallback(intent)
    }

    override fun onResume() {
        super.onResume()
        val state = viewModel.uiState.value
        // Only the redirect and QR-code payment steps have an order awaiting payment. Coming back
        // from the browser resumes the activity, so a payment finished in the background is
        // checked here even if polling has stopped.
        if(state.step == ShopStep.PaymentRedirect || state.step == ShopStep.PaymentQRCode){
            // Re-check the order status when returning from the payment page
            val order = state.currentOrder
            if(order != null){
                Log.d("DEBUG_ORDER", "APP\u6062\u590d\uff0c\u7acb\u5373\u68c0\u67e5\u8ba2\u5355\u72b6\u6001: ${order.tradeNo}")
                viewModel.checkOrderStatusManually(order.tradeNo)
            }
        }
    }

    /**
     * The URI must match the expected scheme, host "payment" and path "/callback" exactly. For
     * example, a callback carrying trade_no=123 leads to checkOrderStatusManually("123"). Any
     * other URI, or a missing or blank trade_no, is ignored without feedback.
     */
    private fun handlePaymentCallback(intent: Intent){
        val data: Uri? = intent.data
        if(data != null && data.scheme == "yourapp" && data.host=="payment" && data.path=="/callback"){
            val tradeNo = data.getQueryParameter("trade_no")
            if(!tradeNo.isNullOrBlank()) {
                Log.d("DEBUG_ORDER", "\u6536\u5230\u652f\u4ed8\u56de\u8c03\uff0c\u8ba2\u5355\u53f7: $tradeNo")
                viewModel.checkOrderStatusManually(tradeNo)
            }
        }
    }

    private fun setupViews() {
        progressBar = findViewById(R.id.progressBar)
        errorText = findViewById(R.id.errorText)
        stepContainer = findViewById(R.id.stepContainer)

        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The navigation arrow goes through onBackPressed, so it steps back through the flow and
        // closes the screen only from the plan list.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Step 1
        setupStep1Views()

        // Step 2
        setupStep2Views()

        // Step 3
        setupStep3Views()
    }

    private fun setupStep1Views() {
        plansRecyclerView = findViewById(R.id.plansRecyclerView)
        // The adapter only forwards the tapped plan. Moving to the next step is up to the view
        // model and the state it emits.
        plansAdapter = PlansAdapter { plan ->
            viewModel.selectPlan(plan)
        }
        plansRecyclerView.layoutManager = LinearLayoutManager(this)
        plansRecyclerView.adapter = plansAdapter
    }

    private fun setupStep2Views() {
        periodContainer = findViewById(R.id.periodContainer)
        couponInput = findViewById(R.id.couponInput)
        couponErrorText = findViewById(R.id.couponErrorText)
        priceText = findViewById(R.id.priceText)
        createOrderButton = findViewById(R.id.createOrderButton)

        // Coupon input listener
        couponInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Any edit, programmatic ones included, clears the invalid styling at once. The
            // neutral color matches the one showStep2 uses when no coupon has been checked.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clear the error state while typing
                couponErrorText.visibility = View.GONE
                couponInput.setTextColor(0xFF333333.toInt())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Validate the coupon on the keyboard "done" action
        couponInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val code = couponInput.text?.toString() ?: ""
                if (code.isNotBlank()) {
                    viewModel.validateCoupon(code)
                }
                // Returning true consumes the done action, which skips the default handling that
                // would close the keyboard. Here a blank code does nothing at all, unlike the
                // verify button, which shows a toast.
                true
            } else {
                false
            }
        }

        // Validate the coupon
        val verifyCouponButton = findViewById<MaterialButton>(R.id.verifyCouponButton)
        // The button and the keyboard action both validate through the view model. Only this path
        // tells the user when the field is blank.
        verifyCouponButton.setOnClickListener {
            val code = couponInput.text?.toString() ?: ""
            if (code.isNotBlank()) {
                Log.d("DEBUG_ORDER", "\u9a8c\u8bc1\u4f18\u60e0\u7801: $code")
                viewModel.validateCoupon(code)
            } else {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u4f18\u60e0\u5238\u4ee3\u7801", Toast.LENGTH_SHORT).show()
            }
        }


        // Create the order
        createOrderButton.setOnClickListener {
            // The button is enabled only when a period and a payment method are both selected;
            // showStep2 sets this on every render.
            viewModel.createOrder()
        }
    }

    private fun setupStep3Views() {
        paymentRecyclerView = findViewById(R.id.paymentRecyclerView)
        paymentAdapter = PaymentMethodsAdapter { method ->
            viewModel.selectPaymentMethod(method)
        }
        paymentRecyclerView.layoutManager = LinearLayoutManager(this)
        paymentRecyclerView.adapter = paymentAdapter

        checkoutButton = findViewById(R.id.checkoutButton)
        checkoutButton.setOnClickListener {
            // Checkout is delegated entirely to the view model. Any redirect or QR step that
            // follows comes back through the state flow.
            viewModel.checkout()
        }

        // Cancel order button
        val cancelOrderButton = findViewById<MaterialButton>(R.id.cancelOrderButton)
        // After confirmation this only moves the view model back to period selection; no backend
        // call is made here. Contrast cancelOrder, which calls cancelOrderFetch first and returns
        // to period selection only if that succeeds.
        cancelOrderButton.setOnClickListener {
            // Ask for confirmation first
            AlertDialog.Builder(this)
                .setTitle("\u53d6\u6d88\u8ba2\u5355")
                .setMessage("\u786e\u5b9a\u8981\u53d6\u6d88\u5f53\u524d\u8ba2\u5355\u5417\uff1f")
                .setPositiveButton("\u786e\u5b9a") { _, _ ->
                    viewModel.backToSelectPeriod()
                }
                .setNegativeButton("\u8fd4\u56de", null)
                .show()
        }
    }

    private fun observeState() {
        // Collection runs in lifecycleScope, so it is cancelled when the activity is destroyed but
        // keeps rendering while the activity is paused. A single collector instance is reused for
        // every emitted state.
        lifecycleScope.launch {
            // Loading, errors (the unpaid order dialog included) and the current step are rendered
            // by ShopStateCollector.
            val collector = ShopStateCollector(this@ShopActivity)
            viewModel.uiState.collect { state ->
                collector.emit(state)

                // Tell the caller to refresh after a successful payment
                if (state.paymentSuccess) {
                    // setResult only records the result for the caller and does not finish the
                    // activity. Repeated states with paymentSuccess set the same value again,
                    // which is harmless.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    /**
     * Only the visibility of the three step layouts and the plan list change here. submitList
     * rebinds every row each time this runs.
     */
    internal fun showStep1(state: ShopUiState) {
        findViewById<View>(R.id.step1Layout).visibility = View.VISIBLE
        findViewById<View>(R.id.step2Layout).visibility = View.GONE
        findViewById<View>(R.id.step3Layout).visibility = View.GONE

        plansAdapter.submitList(state.plans)
    }

    /**
     * The period grid and the payment-method grid are cleared and rebuilt on every call, so
     * highlighted cards always match the state passed in. With no selected plan, it returns after
     * making step 2 visible, leaving the grids from the previous render.
     */
    internal fun showStep2(state: ShopUiState) {
        findViewById<View>(R.id.step1Layout).visibility = View.GONE
        findViewById<View>(R.id.step2Layout).visibility = View.VISIBLE
        findViewById<View>(R.id.step3Layout).visibility = View.GONE

        val plan = state.selectedPlan ?: return

        // The plan name is already shown in the previous step
        val planNameText = findViewById<TextView>(R.id.selectedPlanName)
        planNameText.visibility = View.GONE

        // Period cards are added to the GridLayout dynamically
        val gridLayout = findViewById<GridLayout>(R.id.periodContainer)
        gridLayout.removeAllViews()

        // Traffic of the plan in GB
        val trafficGB = plan.transferEnable.toLong() / (1024 * 1024 * 1024)
        val trafficText = if (trafficGB > 0) "$trafficGB GB" else ""

        val periods = plan.getAvailablePeriods()

        periods.forEachIndexed { index, period ->
            val price = plan.getPrice(period)
            // Periods whose price is null, zero or negative get no card, so the grid lists only
            // purchasable periods.
            if (price != null && price > 0) {
                val isSelected = period == state.selectedPeriod
                val card = createPeriodCardForGrid(
                    period.displayName,
                    trafficText,
                    price,
                    isSelected
                ) {
                    viewModel.selectPeriod(period)
                }
                gridLayout.addView(card)

                // Select the first period if none is selected yet
                if (state.selectedPeriod == null && index == 0) {
                    viewModel.selectPeriod(period)
                }
            }
        }

        // Payment method cards
        val paymentMethodContainer = findViewById<GridLayout>(R.id.paymentMethodContainer)
        paymentMethodContainer.removeAllViews()

        val paymentMethods = state.paymentMethods
        val selectedMethod = state.selectedPaymentMethod

        if (paymentMethods.isNotEmpty()) {
            paymentMethods.forEach { method ->
                val isSelected = selectedMethod?.id == method.id
                val card = createPaymentCard(
                    method.name,
                    method.icon,
                    isSelected
                ) {
                    viewModel.selectPaymentMethod(method)
                }
                paymentMethodContainer.addView(card)
            }

            // Select the first payment method by default
            if (selectedMethod == null) {
                // As with periods, the first method is selected during rendering, and its
                // highlight appears on a later render.
                paymentMethods.firstOrNull()?.let { viewModel.selectPaymentMethod(it) }
            }
        }

        // Coupon validation result
        if (state.couponValid && state.couponData != null) {
            // Valid: green text, hide the error
            couponInput.setTextColor(0xFF00D084.toInt())
            couponErrorText.visibility = View.GONE
        } else if (state.couponCode != null && !state.couponValid) {
            // Invalid: red text, show the error
            couponInput.setTextColor(0xFFFF5252.toInt())
            couponErrorText.visibility = View.VISIBLE
            // Three cases are covered. A valid coupon with data turns the text green. A checked
            // coupon that is invalid (couponCode set and couponValid false) turns it red and shows
            // state.error, or a fixed message when that is null. Anything else, such as no coupon
            // checked yet, resets to neutral.
            couponErrorText.text = state.error ?: "\u4f18\u60e0\u5238\u65e0\u6548\u6216\u5df2\u8fc7\u671f"
        } else {
            // Empty: default text color, hide the error
            couponInput.setTextColor(0xFF333333.toInt())
            couponErrorText.visibility = View.GONE
        }

        // Price display: small labels, larger amounts
        val finalPrice = state.finalPrice
        val discount = state.discountAmount

        // With a positive discount, three labelled lines show the original price, the discount and
        // the amount due. Otherwise only the original price is shown, without a label.
        if (discount > 0) {
            // With a discount: original price, discount and amount due on three lines
            val priceStr = String.format("\u539f\u4ef7:  %.2f\n\u4f18\u60e0:  -%.2f\n\u5e94\u4ed8:  %.2f", state.originalPrice, discount, finalPrice)
            // Span ranges are found by searching for the two-space gap between each label and its
            // number, so the format string must keep exactly that gap and those newlines. For a
            // line like "X:  10.00", indexOf("  ") + 2 points at the "1".
            val spannable = android.text.SpannableString(priceStr)

            // Labels keep the TextView's own color. currentTextColor ignores spans, so
            // re-rendering does not pick up the accent color from an earlier render.
            val defaultColor = priceText.currentTextColor
            val accentColor = 0xFF74BDE9.toInt()

            // First line
            val firstLineEnd = priceStr.indexOf("\n")
            // The search starts at index 0, so this finds the first line's gap, as long as the
            // labels themselves contain no double space.
            val firstValueStart = priceStr.indexOf("  ") + 2
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(defaultColor),
                0, firstValueStart,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The second argument true makes 14 a size in dp rather than pixels; the 22 used for
            // the values works the same way.
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(14, true),
                0, firstValueStart,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(accentColor),
                firstValueStart, firstLineEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(22, true),
                firstValueStart, firstLineEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Second line
            val secondLineStart = firstLineEnd + 1
            val secondLineEnd = priceStr.indexOf("\n", secondLineStart)
            // Searching from secondLineStart skips the first line's gap, so the label and value
            // boundaries land inside the second line.
            val secondValueStart = priceStr.indexOf("  ", secondLineStart) + 2
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(defaultColor),
                secondLineStart, secondValueStart,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(14, true),
                secondLineStart, secondValueStart,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(accentColor),
                secondValueStart, secondLineEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(22, true),
                secondValueStart, secondLineEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Third line
            val thirdLineStart = secondLineEnd + 1
            // lastIndexOf finds the gap on the third line. That line has no trailing newline, so
            // its value span runs to priceStr.length.
            val thirdValueStart = priceStr.lastIndexOf("  ") + 2
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(defaultColor),
                thirdLineStart, thirdValueStart,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(14, true),
                thirdLineStart, thirdValueStart,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(accentColor),
                thirdValueStart, priceStr.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(22, true),
                thirdValueStart, priceStr.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            priceText.text = spannable
        } else {
            // Without a discount: only the amount
            val priceStr = String.format("%.2f", state.originalPrice)
            // Without a discount, the whole string is the number in the accent color at 22dp, with
            // no label segment to style.
            val spannable = android.text.SpannableString(priceStr)
            val accentColor = 0xFF74BDE9.toInt()
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(accentColor),
                0, priceStr.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.AbsoluteSizeSpan(22, true),
                0, priceStr.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            priceText.text = spannable
        }

        // Create order button
        createOrderButton.isEnabled = state.selectedPeriod != null && state.selectedPaymentMethod != null
        // Dims the disabled button, so the disabled state is visible as well as blocking clicks.
        createOrderButton.alpha = if (createOrderButton.isEnabled) 1f else 0.5f
    }

    /**
     * Creates a period selection card for the GridLayout.
     */
    private fun createPeriodCardForGrid(
        periodName: String,
        trafficText: String,
        price: Double,
        isSelected: Boolean,
        onClick: () -> Unit
    ): com.google.android.material.card.MaterialCardView {
        // Width 0 combined with a column weight of 1 makes the cards share each row's width
        // equally across the grid's columns. The UNDEFINED column index lets GridLayout place the
        // cards in the order they are added.
        val card = com.google.android.material.card.MaterialCardView(this)
        val cardMarginPx = dp(8) // margin around each card

        val params = GridLayout.LayoutParams().apply {
            width = 0
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            setMargins(cardMarginPx, cardMarginPx, cardMarginPx, cardMarginPx)
        }
        card.layoutParams = params

        card.radius = dp(16).toFloat()
        card.cardElevation = dp(0).toFloat()
        // A selected card uses the same color for its fill and its 2dp stroke. An unselected card
        // gets a stroke width of 0, so no border is drawn.
        card.setCardBackgroundColor(if (isSelected) 0xFFFFEB5C.toInt() else 0xFFE8E5F5.toInt())
        card.strokeWidth = if (isSelected) dp(2) else 0
        card.strokeColor = if (isSelected) 0xFFFFEB5C.toInt() else 0

        val container = android.widget.LinearLayout(this)
        container.orientation = android.widget.LinearLayout.VERTICAL
        container.setPadding(dp(16), dp(16), dp(16), dp(16))

        // Period name
        val periodNameText = TextView(this)
        periodNameText.text = periodName
        periodNameText.textSize = 16f
        periodNameText.setTextColor(0xFF333333.toInt())
        periodNameText.setTypeface(null, android.graphics.Typeface.BOLD)
        container.addView(periodNameText)

        // Traffic
        if (trafficText.isNotEmpty()) {
            val trafficTextView = TextView(this)
            trafficTextView.text = trafficText
            trafficTextView.textSize = 12f
            trafficTextView.setTextColor(0xFF666666.toInt())
            trafficTextView.setPadding(0, dp(4), 0, dp(4))
            container.addView(trafficTextView)
        }

        // Price
        val priceTextView = TextView(this)
        // The price arrives exactly as plan.getPrice returned it and is printed with two decimals;
        // no unit conversion happens here.
        priceTextView.text = String.format("\u00a5 %.2f", price)
        priceTextView.textSize = 20f
        priceTextView.setTextColor(0xFF333333.toInt())
        priceTextView.setTypeface(null, android.graphics.Typeface.BOLD)
        container.addView(priceTextView)

        card.addView(container)

        // The whole card is clickable
        card.setOnClickListener {
            onClick()
        }

        return card
    }

    /**
     * Creates a payment method selection card.
     */
    private fun createPaymentCard(
        methodName: String,
        icon: String?,
        isSelected: Boolean,
        onClick: () -> Unit
    ): com.google.android.material.card.MaterialCardView {
        // These cards use the same grid sizing and selection colors as the period cards, but lay
        // out a single centered name row.
        val card = com.google.android.material.card.MaterialCardView(this)
        val cardMarginPx = dp(8) // margin around each card

        val params = GridLayout.LayoutParams().apply {
            width = 0
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            setMargins(cardMarginPx, cardMarginPx, cardMarginPx, cardMarginPx)
        }
        card.layoutParams = params

        card.radius = dp(16).toFloat()
        card.cardElevation = dp(0).toFloat()
        card.setCardBackgroundColor(if (isSelected) 0xFFFFEB5C.toInt() else 0xFFE8E5F5.toInt())
        card.strokeWidth = if (isSelected) dp(2) else 0
        card.strokeColor = if (isSelected) 0xFFFFEB5C.toInt() else 0

        val container = android.widget.LinearLayout(this)
        container.orientation = android.widget.LinearLayout.HORIZONTAL
        container.gravity = android.view.Gravity.CENTER
        container.setPadding(dp(16), dp(16), dp(16), dp(16))

        // Payment method name
        val nameText = TextView(this)
        nameText.text = methodName
        nameText.textSize = 16f
        nameText.setTextColor(0xFF333333.toInt())
        container.addView(nameText)

        card.addView(container)

        card.setOnClickListener {
            onClick()
        }

        return card
    }

    /**
     * Converts dp to px.
     */
    private fun dp(dp: Int): Int {
        // Truncates toward zero. For example, 8dp at density 2.75 gives 22.0, which becomes 22 px,
        // and dp(0) is always 0.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * Returns right after switching layouts when no order exists yet, leaving the previous order
     * text in place.
     */
    internal fun showStep3(state: ShopUiState) {
        findViewById<View>(R.id.step1Layout).visibility = View.GONE
        findViewById<View>(R.id.step2Layout).visibility = View.GONE
        findViewById<View>(R.id.step3Layout).visibility = View.VISIBLE

        val order = state.currentOrder ?: return
        // Uses finalAmount when it is present and falls back to totalAmount otherwise. The value
        // is divided by 100 before being shown with two decimals; the same rule is used in the
        // confirmation dialog.
        val amount = (order.finalAmount ?: order.totalAmount) / 100

        // Order info, including the discount
        val orderInfo = findViewById<TextView>(R.id.orderInfo)
        val orderText = buildString {
            append("\u8ba2\u5355\u53f7: ${order.tradeNo}\n")
            // The original-price and discount lines are added only when discountAmount is non-null
            // and positive. Otherwise a single amount line is shown.
            if (order.discountAmount != null && order.discountAmount > 0) {
                append("\u539f\u4ef7: \u00a5%.2f\n".format(order.totalAmount / 100))
                append("\u4f18\u60e0: -\u00a5%.2f\n".format(order.discountAmount / 100))
                append("\u5e94\u4ed8: \u00a5%.2f".format(amount))
            } else {
                append("\u5e94\u4ed8\u91d1\u989d: \u00a5%.2f".format(amount))
            }
        }
        orderInfo.text = orderText

        // Payment method list
        paymentAdapter.submitList(state.paymentMethods)

        // Button state
        checkoutButton.isEnabled = state.selectedPaymentMethod != null
    }

    // Opens the payment page and shows the payment confirmation dialog
    internal fun showPaymentConfirmationDialog(state: ShopUiState) {
        // The steps run in order: open the browser, consume the URL, show the dialog, then start
        // polling. Without a URL or an order nothing happens. If the dialog is already showing,
        // the method returns before opening the browser again.
        val paymentUrl = state.paymentUrl ?: return
        val order = state.currentOrder?: return

        // Do not show the dialog again while it is showing
        if (paymentConfirmDialog?.isShowing==true){
            return
        }

        // This repeats showStep3's amount rule, so the dialog and the step 3 screen show the same
        // figure.
        val amount = (order.finalAmount ?: order.totalAmount) / 100

        // Order info
        val orderInfo = buildString {
            append("\u8ba2\u5355\u53f7: ${order.tradeNo}\n")
            append("\u5957\u9910: ${state.selectedPlan?.name ?: ""}\n")
            append("\u5468\u671f: ${state.selectedPeriod?.displayName ?: ""}\n\n")
            if (order.discountAmount != null && order.discountAmount > 0){
                append("\u539f\u4ef7: \u00a5%.2f\n".format(order.totalAmount / 100))
                append("\u4f18\u60e0: -\u00a5%.2f\n".format(order.discountAmount / 100))
                append("\u5b9e\u4ed8\u91d1\u989d: \u00a5%.2f".format(amount))
            }else{
                append("\u652f\u4ed8\u91d1\u989d: \u00a5%.2f".format(amount))
            }
        }

        // Open the payment page in the browser
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl))
            startActivity(intent)
            // The URL is consumed only after startActivity succeeds. If no activity can handle the
            // URI, the catch shows a toast and returns, leaving the URL in state and starting
            // neither the dialog nor polling.
            viewModel.consumePaymentUrl()
            Log.d("DEBUG_PAY", "\ud83c\udf10 \u5df2\u6253\u5f00\u652f\u4ed8\u9875\u9762")
        } catch (e: Exception) {
            Log.e("DEBUG_PAY", "\u274c \u65e0\u6cd5\u6253\u5f00\u6d4f\u89c8\u5668: ${e.message}", e)
            Toast.makeText(this, "\u65e0\u6cd5\u6253\u5f00\u652f\u4ed8\u9875\u9762", Toast.LENGTH_SHORT).show()
            return
        }

        // Confirmation dialog
        paymentConfirmDialog = AlertDialog.Builder(this)
            .setTitle("\u786e\u8ba4\u652f\u4ed8")
            .setMessage(orderInfo)
            .setCancelable(false)
            .setPositiveButton("\u5df2\u652f\u4ed8") { dialog, _ ->
                dialog.dismiss()
                // Polling stops before the manual check, so an automatic success cannot open a
                // second success dialog while the checking dialog is up.
                stopPollingPaymentStatus()
                // The user says the payment is done; check its status
                checkPaymentStatus(order.tradeNo)
            }
            .setNegativeButton("\u53d6\u6d88\u652f\u4ed8") { dialog, _ ->
                dialog.dismiss()
                // Polling also pauses while the cancel dialog is open. Its "back" button restarts
                // polling and shows this dialog again.
                stopPollingPaymentStatus()
                showCancelPaymentDialog(order.tradeNo)
            }
            .create()

        // The dialog is kept in paymentConfirmDialog, so the duplicate check, polling success,
        // showCancelPaymentDialog and onDestroy all work on this same instance.
        paymentConfirmDialog?.show()

        // Poll the payment status every 5 seconds, at most 60 times
        startPollingPaymentStatus(order.tradeNo)
    }

    // Polls the payment status
    private fun startPollingPaymentStatus(tradeNo:String){
        // The delay comes before each request, so the first check happens 5 seconds after start,
        // and 60 attempts cover about 300 seconds. A failed request is logged and still counts as
        // an attempt. The request runs on Dispatchers.IO, and the dialogs are handled back on the
        // main thread.
        stopPollingPaymentStatus() // stop any previous polling first
        pollingJob = lifecycleScope.launch {
            val maxAttempts = 60
            var attempts = 0
            while (attempts < maxAttempts){
                delay(5000)
                attempts++
                try {
                    val response = withContext(Dispatchers.IO) {
                        pollingOrderStatusFetch(tradeNo)
                    }

                    // response.data is either a plain number (0/1) or an object like {"status":1}
                    val dataJson = response.data
                    // Parsing examples: data 1 gives 1, and {"status":1} gives 1. An object
                    // without "status", or any other JSON type, gives 0. A value that cannot be
                    // read as an int throws, which the catch below logs as a failed attempt.
                    val status = when(dataJson){
                        is JsonPrimitive -> dataJson.asInt
                        is JsonObject -> dataJson.get("status")?.asInt ?: 0
                        else -> 0
                    }
                    if (status == 1){
                        Log.d("DEBUG_PAY","\u2705 \u81ea\u52a8\u68c0\u6d4b\u5230\u652f\u4ed8\u6210\u529f")
                        // This cancels the very coroutine that is running. Cancellation only takes
                        // effect at the next suspension, so the dismiss and the success dialog
                        // still run, and break ends the loop.
                        stopPollingPaymentStatus()
                        paymentConfirmDialog?.dismiss()
                        showPaymentSuccessDialog()
                        break
                    }

                }catch (e:Exception){
                    Log.e("DEBUG_PAY", "\u8f6e\u8be2\u68c0\u67e5\u5931\u8d25: ${e.message}")
                }
            }

            // On timeout only a log entry is written. The confirmation dialog stays open, and the
            // user must use its buttons.
            if(attempts >= maxAttempts){
                Log.d("DEBUG_PAY", "\u23f1\ufe0f \u8f6e\u8be2\u8d85\u65f6,\u505c\u6b62\u81ea\u52a8\u68c0\u6d4b")
            }
        }

    }

    /**
     * Calling this with no active job is harmless. It is called on every start, on both dialog
     * buttons, after success and in onDestroy.
     */
    private fun stopPollingPaymentStatus(){
        pollingJob?.cancel()
        pollingJob = null
        Log.d("DEBUG_PAY", "\ud83d\uded1 \u505c\u6b62\u652f\u4ed8\u72b6\u6001\u8f6e\u8be2")
    }

    /**
     * Shows the cancel payment confirmation dialog.
     */
    internal fun showCancelPaymentDialog(tradeNo : String){
        // "Back" shows the stored confirmation dialog again. That dialog was only dismissed, so
        // show() works on it. Polling then restarts from attempt 0.
        AlertDialog.Builder(this)
            .setTitle("\u53d6\u6d88\u652f\u4ed8")
            .setMessage("\u786e\u5b9a\u8981\u53d6\u6d88\u672c\u6b21\u652f\u4ed8\u5417?\n\u8ba2\u5355\u5c06\u88ab\u53d6\u6d88\u3002")
            .setPositiveButton("\u786e\u5b9a\u53d6\u6d88") { _, _ ->
                cancelOrder(tradeNo)
            }
            .setNegativeButton("\u8fd4\u56de"){ dialog, _ ->
                dialog.dismiss()
                // Show the confirmation dialog again
                paymentConfirmDialog?.show()
                startPollingPaymentStatus(tradeNo)
            }
            .show()
    }

    /**
     * The toast and the return to period selection happen only if cancelOrderFetch completes
     * without throwing. Any exception leaves the flow on the current step and shows an error
     * toast.
     */
    private fun cancelOrder(tradeNo: String) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    cancelOrderFetch(tradeNo)
                }
                Toast.makeText(this@ShopActivity, "\u8ba2\u5355\u5df2\u53d6\u6d88", Toast.LENGTH_SHORT).show()
                viewModel.backToSelectPeriod()
            } catch (e: Exception) {
                Log.e("DEBUG_PAY", "\u53d6\u6d88\u8ba2\u5355\u5931\u8d25: ${e.message}", e)
                Toast.makeText(this@ShopActivity, "\u53d6\u6d88\u8ba2\u5355\u5931\u8d25", Toast.LENGTH_SHORT).show()
            }
        }
    }

    internal fun checkPaymentStatus(tradeNo : String){
        // The checking dialog has no buttons and cannot be cancelled, so it stays until
        // checkPaymentStatusTask or another caller dismisses it.
        val checkingDialog = AlertDialog.Builder(this)
            .setTitle("\u68c0\u67e5\u652f\u4ed8\u72b6\u6001")
            .setMessage("\u6b63\u5728\u786e\u8ba4\u652f\u4ed8\u7ed3\u679c...")
            .setCancelable(false)
            .create()

        // The dialog is not cancelable. It is passed to checkPaymentStatusTask, and nothing in this
        // method dismisses it.
        checkingDialog.show()

        // Ask the backend for the payment status
        lifecycleScope.launch {
            // The task runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // first.
            checkPaymentStatusTask(checkingDialog ,this@ShopActivity, tradeNo)
        }
    }

    /**
     * The only way out of this non-cancelable dialog is its button. That button sets RESULT_OK,
     * marks the view model for refresh and finishes the activity.
     */
    internal fun showPaymentSuccessDialog(){
        AlertDialog.Builder(this)
            .setTitle("\ud83c\udf89 \u8d2d\u4e70\u6210\u529f")
            .setMessage("\u5957\u9910\u5df2\u6210\u529f\u6fc0\u6d3b!\n\u8bf7\u8fd4\u56de\u4e3b\u9875\u67e5\u770b\u66f4\u65b0")
            .setCancelable(false)
            .setPositiveButton("\u8fd4\u56de\u4e3b\u9875") { _, _ ->
                setResult(Activity.RESULT_OK)
                viewModel.markNeedRefresh()
                finish()
            }
            .show()

    }

    internal fun showQRCodePayment(state: ShopUiState) {
        // Without QR data it returns and shows nothing. Both buttons have null listeners, so
        // either one just closes the dialog.
        if (state.qrCodeBase64 == null) return
        AlertDialog.Builder(this)
            .setTitle("\u626b\u7801\u652f\u4ed8")
            .setMessage("\u8bf7\u4f7f\u7528\u652f\u4ed8\u5b9d/\u5fae\u4fe1\u626b\u63cf\u4e8c\u7ef4\u7801\u5b8c\u6210\u652f\u4ed8")
            .setPositiveButton("\u6211\u5df2\u652f\u4ed8", null)
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    /**
     * This variant does not call setResult itself. The result comes from observeState, which sets
     * RESULT_OK whenever a state has paymentSuccess.
     */
    internal fun showPaymentSuccess() {
        AlertDialog.Builder(this)
            .setTitle("\ud83c\udf89 \u652f\u4ed8\u5df2\u5b8c\u6210")
            .setMessage("\u60a8\u7684\u5957\u9910\u5df2\u6210\u529f\u6fc0\u6d3b\uff01\n\n\u7cfb\u7edf\u6b63\u5728\u4e3a\u60a8\u751f\u6210\u8ba2\u9605\u94fe\u63a5...\n\u8bf7\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u8fd4\u56de\u4e3b\u9875\uff0c\u7a0d\u7b49\u7247\u523b\u540e\u5373\u53ef\u542f\u52a8\u8282\u70b9\u3002")
            .setCancelable(false)
            .setPositiveButton("\u8fd4\u56de\u4e3b\u9875") { _, _ ->
                viewModel.markNeedRefresh()
                finish()
            }
            .show()
    }

    override fun onBackPressed() {
        // On any step other than plan selection, back asks the view model for the previous step.
        // The activity closes only from the first step.
        if (viewModel.uiState.value.step != ShopStep.SelectPlan) {
            viewModel.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Opens OrdersActivity on top of this one without finishing the shop, so pressing back from
     * the orders screen returns here.
     */
    internal fun showUnpaidOrderDialog(){
        AlertDialog.Builder(this)
            .setTitle(DesignR.string.unpaid_order_title)
            .setMessage(DesignR.string.unpaid_order_message)
            .setPositiveButton(DesignR.string.go_to_orders){ _,_ ->
                // Open the orders page
                startActivity(Intent(this, OrdersActivity::class.java ))
            }
            .setNegativeButton(DesignR.string.cancel, null)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // lifecycleScope would cancel the job anyway. The explicit stop also clears the field, and
        // dismissing the dialog avoids leaking its window after the activity is gone.
        stopPollingPaymentStatus()
        paymentConfirmDialog?.dismiss()
    }

    // ==================== RecyclerView Adapters ====================

    inner class PlansAdapter(
        private val onPlanClick: (PlanDto) -> Unit
    ) : RecyclerView.Adapter<PlansAdapter.ViewHolder>() {

        private var plans: List<PlanDto> = emptyList()

        /**
         * The list is replaced and every row is rebound, with no diffing.
         */
        fun submitList(items: List<PlanDto>) {
            this.plans = items
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val nameText: TextView = view.findViewById(R.id.planName)
            private val typeText: TextView = view.findViewById(R.id.planType)
            private val featuresContainer: LinearLayout = view.findViewById(R.id.featuresContainer)
            private val priceText: TextView = view.findViewById(R.id.planPrice)

            /**
             * The price shown is the first positive one among month, quarter, half year and year,
             * followed by "/" and that period's label. For example, monthPrice 0 with quarterPrice
             * 2500 shows 25 per quarter. With no period price, a positive one-time price is used,
             * then a reset price, and finally zero.
             */
            fun bind(plan: PlanDto) {
                nameText.text = plan.name

                // Hide the plan type label
                typeText.visibility = View.GONE

                // Parse and show the plan features
                val features = parseFeatures(plan)
                setupFeatures(features)

                // Plan price: month, then quarter, half year, year, then one-time price
                Log.d("ShopActivity", "Plan: ${plan.name}, Type: ${plan.type}, " +
                    "monthPrice: ${plan.monthPrice}, quarterPrice: ${plan.quarterPrice}, " +
                    "halfYearPrice: ${plan.halfYearPrice}, yearPrice: ${plan.yearPrice}, " +
                    "onetimePrice: ${plan.onetimePrice}, resetPrice: ${plan.resetPrice}")

                // takeIf turns zero and negative prices into null, so they count as missing.
                val monthPrice = plan.monthPrice?.takeIf { it > 0 }
                val quarterPrice = plan.quarterPrice?.takeIf { it > 0 }
                val halfYearPrice = plan.halfYearPrice?.takeIf { it > 0 }
                val yearPrice = plan.yearPrice?.takeIf { it > 0 }

                if (monthPrice == null && quarterPrice == null && halfYearPrice == null && yearPrice == null) {
                    // No period price: use the one-time or the traffic reset price
                    val oneTimePrice = plan.onetimePrice?.takeIf { it > 0 }
                        ?: plan.resetPrice?.takeIf { it > 0 }

                    // The value is divided by 100.0. For example, 3000 is whole and prints as 30.
                    // For 1990, "%.2f" gives 19.90, and the regex strips the trailing zero to
                    // leave 19.9.
                    if (oneTimePrice != null) {
                        // Prices are in cents
                        val priceInYuan = oneTimePrice / 100.0
                        // No period is shown for one-time purchases
                        val priceDisplay = if (priceInYuan == priceInYuan.toLong().toDouble()) {
                            "\u00a5${String.format("%.0f", priceInYuan)}"
                        } else {
                            // Two decimals without trailing zeros
                            val priceStr = String.format("\u00a5%.2f", priceInYuan)
                            priceStr.replace(Regex("\\.?0+$"), "")
                        }
                        priceText.text = priceDisplay
                    } else {
                        priceText.text = "\u00a50"
                    }
                } else {
                    // Period price (month > quarter > half year > year)
                    val (price, periodText) = when {
                        // The first non-null branch wins, so shorter periods take priority. The
                        // else branch is only a fallback, since the outer check guarantees one
                        // price is non-null.
                        monthPrice != null -> monthPrice to "\u6708"
                        quarterPrice != null -> quarterPrice to "\u5b63"
                        halfYearPrice != null -> halfYearPrice to "\u534a\u5e74"
                        yearPrice != null -> yearPrice to "\u5e74"
                        else -> 0.0 to "\u6708"
                    }
                    // Prices are in cents
                    val priceInYuan = price / 100.0
                    // Two decimals without trailing zeros
                    val priceDisplay = if (priceInYuan == priceInYuan.toLong().toDouble()) {
                        String.format("\u00a5%.0f", priceInYuan)
                    } else {
                        val formatted = String.format("\u00a5%.2f", priceInYuan)
                        // Same trimming as above. For example, 1905 becomes 19.05 and keeps both
                        // digits, because the string does not end in zero.
                        formatted.replace(Regex("\\.?0+$"), "")
                    }
                    val displayText = "$priceDisplay/$periodText"

                    // Shrink the period part
                    val spannable = android.text.SpannableString(displayText)
                    val slashIndex = displayText.indexOf("/")
                    // The slash is always present in displayText; the check only guards the span
                    // range. Everything from the slash to the end is drawn at 60% size.
                    if (slashIndex >= 0) {
                        // Text from "/" on is shown at 60% size
                        spannable.setSpan(
                            android.text.style.RelativeSizeSpan(0.6f),
                            slashIndex,
                            displayText.length,
                            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    priceText.text = spannable
                }

                // The listener is replaced on every bind, so a recycled row never keeps the plan
                // it showed before.
                itemView.setOnClickListener {
                    onPlanClick(plan)
                }
            }

            /**
             * Rows are removed first because view holders are recycled; without this, features
             * from earlier plans would pile up.
             */
            private fun setupFeatures(features: List<ContentFeature>) {
                // Clear old features
                featuresContainer.removeAllViews()

                // Add a row per feature
                for (feature in features) {
                    val featureView = TextView(itemView.context)
                    featureView.text = if (feature.support) {
                        "\u2713 ${feature.feature}"
                    } else {
                        "\u2717 ${feature.feature}"
                    }
                    featureView.textSize = 14f

                    // Green when supported, grey otherwise
                    val textColor = if (feature.support) {
                        Color.parseColor("#4CAF50")
                    } else {
                        Color.parseColor("#9E9E9E")
                    }
                    featureView.setTextColor(textColor)

                    // Vertical padding in px
                    val padding = 12
                    // The 12 is applied as raw pixels, not through dp, so the spacing changes with
                    // screen density.
                    featureView.setPadding(0, padding, 0, padding)

                    featuresContainer.addView(featureView)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Uses the activity's layoutInflater, which this inner class can reach, and does not
            // attach the view to the parent; RecyclerView adds it itself.
            val view = layoutInflater.inflate(R.layout.item_plan, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(plans[position])
        }

        override fun getItemCount() = plans.size
    }


    inner class PaymentMethodsAdapter(
        private val onMethodClick: (PaymentMethodDto) -> Unit
    ) : RecyclerView.Adapter<PaymentMethodsAdapter.ViewHolder>() {

        private var methods: List<PaymentMethodDto> = emptyList()

        fun submitList(items: List<PaymentMethodDto>) {
            this.methods = items
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val nameText: TextView = view.findViewById(R.id.methodName)

            /**
             * A positive fixed fee takes precedence. Only when it is absent or not positive is a
             * positive percentage shown, multiplied by 100 before printing. With neither, only the
             * name appears.
             */
            fun bind(method: PaymentMethodDto) {
                // Payment method name
                val displayText = buildString {
                    append(method.name)

                    // Handling fee
                    val fee = method.handlingFeeFixed
                    val feePercent = method.handlingFeePercent
                    if (fee != null && fee > 0) {
                        append(" (\u624b\u7eed\u8d39: \u00a5$fee)")
                    } else if (feePercent != null && feePercent > 0) {
                        append(" (\u624b\u7eed\u8d39: ${feePercent * 100}%)")
                    }
                }
                nameText.text = displayText

                itemView.setOnClickListener {
                    onMethodClick(method)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_payment_method, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binding reads the current list by position, so submitList must replace the list
            // before the change notification for positions to stay in range.
            holder.bind(methods[position])
        }

        override fun getItemCount() = methods.size
    }
}
