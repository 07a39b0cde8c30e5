/*
 * Runs a shop purchase flow as a step machine whose whole state is one immutable ShopUiState,
 * published read-only through a StateFlow. Plans load when the model is built. Choosing a plan
 * moves to period selection and fetches payment methods, and choosing a period records its price.
 * createOrder creates and fetches an order, then either calls checkout or moves to payment
 * selection. checkout branches on the result type into QR code, redirect URL or balance handling,
 * and the first two start a single polling job that is cancelled before a new one starts and when
 * the model is cleared. onPaymentSuccess shows the success step, then copies fresh subscription,
 * traffic, plan-name and user data into authStorage.
 */
package com.github.kr328.clash.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.model.PaymentMethodDto
import com.github.kr328.clash.data.model.PlanDto
import com.github.kr328.clash.data.model.PurchasePeriod
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.repository.ShopRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 商店ViewModel
 * 管理商店页面的所有业务逻辑和状态
 *
 * @property repository 商店业务逻辑仓库
 * @property authStorage 认证存储
 */
class ShopViewModel(
    internal val repository: ShopRepository = ShopRepository(),
    private val authStorage: AuthStorage? = null
) : ViewModel() {

    /**
     * Every change goes through update with copy, so each new state is built from the latest value
     * rather than an older snapshot. It is internal, so other code in the module can write it too.
     */
    internal val _uiState = MutableStateFlow(ShopUiState())
    /**
     * The UI collects this read-only view; it cannot change state except through the public
     * methods.
     */
    val uiState: StateFlow<ShopUiState> = _uiState.asStateFlow()

    // 支付轮询Job
    private var paymentPollingJob: Job? = null

    /**
     * The plan request starts as soon as the model is constructed, before any UI call.
     */
    init {
        // 初始化时加载套餐列表
        loadPlans()
    }

    /**
     * 加载套餐列表
     */
    fun loadPlans() {
        // The loading flag and the error reset happen inside the coroutine, so they are set just
        // before the request starts.
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }

            runCatching {
                repository.getVisiblePlans()
            }.onSuccess { plans ->
                _uiState.update {
                    it.copy(loading = false, plans = plans)
                }
            }.onFailure { error ->
                _uiState.update {
                    // On failure the previous plans list is kept and only loading and error
                    // change; the fallback text is used when the exception has no message.
                    it.copy(
                        loading = false,
                        error = error.message ?: "加载套餐失败"
                    )
                }
            }
        }
    }

    /**
     * 选择套餐
     * @param plan 选中的套餐
     */
    fun selectPlan(plan: PlanDto) {
        // Only the plan, step and error change here; selectedPeriod, originalPrice and coupon
        // fields keep whatever values they held before.
        _uiState.update {
            it.copy(
                selectedPlan = plan,
                step = ShopStep.SelectPeriod,
                error = null
            )
        }
        // 自动加载支付方式
        loadPaymentMethods()
    }

    /**
     * 选择购买周期
     * @param period 选中的周期
     */
    fun selectPeriod(period: PurchasePeriod) {
        val state = _uiState.value
        // With no plan selected the call returns without touching state or reporting an error.
        val plan = state.selectedPlan ?: return

        // 获取该周期的价格
        val price = repository.getPlanPrice(plan, period)
        
        // 验证套餐是否支持该周期
        if (price == null || price <= 0) {
            // The name only feeds the error text. Because when must cover every PurchasePeriod
            // entry, adding a new entry will not compile until it is named here.
            val periodName = when (period) {
                PurchasePeriod.MONTH -> "月付"
                PurchasePeriod.QUARTER -> "季付"
                PurchasePeriod.HALF_YEAR -> "半年付"
                PurchasePeriod.YEAR -> "年付"
                PurchasePeriod.TWO_YEAR -> "两年付"
                PurchasePeriod.THREE_YEAR -> "三年付"
                PurchasePeriod.ONETIME -> "一次性"
                PurchasePeriod.RESET -> "重置包"
            }
            
            // A null or non-positive price, for example 0, counts as unsupported. Only the error
            // is set, so any previously accepted period stays selected.
            _uiState.update {
                it.copy(
                    error = "该套餐不支持${periodName}周期"
                )
            }
            return
        }

        // 保持在当前页面，仅更新选中的周期
        _uiState.update {
            // originalPrice is the repository price for this plan and period; createOrder asks the
            // repository again rather than reusing it.
            it.copy(
                selectedPeriod = period,
                originalPrice = price,
                error = null
            )
        }
    }

    /**
     * 验证优惠券
     * @param couponCode 优惠券码
     */
    fun validateCoupon(couponCode: String) {
        Log.d("DEBUG_ORDER", "开始验证优惠码: $couponCode")
        val state = _uiState.value
        val plan = state.selectedPlan

        // 确保已选择套餐
        if (plan == null) {
            Log.e("DEBUG_ORDER", "验证优惠码失败: 未选择套餐")
            return
        }

        // 如果优惠券为空，清除优惠券状态
        if (couponCode.isBlank()) {
            Log.d("DEBUG_ORDER", "优惠码为空，清除状态")
            // Empty or whitespace-only input clears the coupon. Setting couponValid to false means
            // createOrder will not send any code.
            _uiState.update {
                it.copy(
                    couponCode = null,
                    couponData = null,
                    couponValid = false,
                    error = null
                )
            }
            return
        }

        // 验证优惠券
        viewModelScope.launch(block = ValidateCouponTask(plan, couponCode, this))
    }

    /**
     * 返回到选择周期步骤
     */
    fun backToSelectPeriod() {
        // The order and payment method are dropped from state only; unlike goBack, no cancelOrder
        // request is made here.
        _uiState.update {
            it.copy(
                step = ShopStep.SelectPeriod,
                error = null,
                currentOrder = null,
                selectedPaymentMethod = null
            )
        }
    }

    /**
     * 创建订单
     * 验证参数 -> 创建订单 -> 跳转支付
     */
    fun createOrder() {
        // Each missing prerequisite sets its own error and returns before any coroutine or loading
        // flag is started.
        val state = _uiState.value
        val plan = state.selectedPlan ?: run {
            _uiState.update { it.copy(error = "请先选择套餐") }
            return
        }
        val period = state.selectedPeriod ?: run {
            _uiState.update { it.copy(error = "请先选择购买周期") }
            return
        }
        // The price is checked again here, so a period that is no longer priced is rejected even
        // if it was accepted earlier.
        val price = repository.getPlanPrice(plan, period)
        if (price == null || price <= 0) {
            _uiState.update { it.copy(error = "该套餐不支持选定的周期") }
            return
        }

        // 获取优惠券码（如果优惠券有效则传递）
        val couponCode = if (state.couponValid) state.couponCode?.trim() else null
        
        // A code is sent only when couponValid is true, and it is trimmed first. For example,
        // couponValid false with code "ABC" sends null.
        Log.d("DEBUG_ORDER", "准备创建订单: planId=${plan.id}, period=${period.value}, couponValid=${state.couponValid}, couponCode=$couponCode")

        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }

            // The two repository calls run one after the other in one runCatching. If the detail
            // fetch fails after the order was created, the failure branch runs and currentOrder is
            // not set.
            runCatching {
                // Step 1: 创建订单
                val tradeNo = repository.createOrder(
                    planId = plan.id,
                    period = period.value,
                    couponCode = couponCode
                )
                
                Log.d("DEBUG_ORDER", "订单创建成功，订单号: $tradeNo")

                // Step 2: 获取订单详情
                val order = repository.getOrderDetail(tradeNo)
                
                Log.d("DEBUG_ORDER", "订单详情获取成功")

                // The block's result is the order detail, which onSuccess receives.
                order
            }.onSuccess { order ->
                _uiState.update {
                    it.copy(
                        loading = false,
                        currentOrder = order
                    )
                }

                // Step 3: 如果已选择支付方式，直接发起支付
                val paymentMethod = _uiState.value.selectedPaymentMethod
                // The payment method is read from the current state, not the earlier snapshot, so
                // a method picked while the request ran is still used.
                if (paymentMethod != null) {
                    Log.d("DEBUG_ORDER", "订单创建成功，直接发起支付: ${paymentMethod.name}")
                    // checkout reads currentOrder from state, which is why the order is stored
                    // just above before this call.
                    checkout()
                } else {
                    // 未选择支付方式，跳转到支付方式选择页面
                    Log.d("DEBUG_ORDER", "订单创建成功，但未选择支付方式，跳转选择页面")
                    // Without a payment method the flow moves to SelectPayment and reloads the
                    // method list.
                    _uiState.update {
                        it.copy(step = ShopStep.SelectPayment)
                    }
                    loadPaymentMethods()
                }
            }.onFailure { error ->
                // 根据错误类型显示相应提示
                val errorMessage = when {
                    // 参数错误
                    error is IllegalArgumentException -> {
                        // The branches are tested top to bottom and the first match wins. For
                        // example, a message containing both "未支付" and "优惠券" maps to
                        // UNPAID_ORDER_EXISTS.
                        error.message ?: "参数验证失败"
                    }
                    // 套餐不存在或已下架
                    error.message?.contains("套餐不存在") == true -> {
                        "套餐不存在或已下架"
                    }
                    // 存在未支付订单
                    error.message?.contains("未支付") == true || error.message?.contains("未付款") == true -> {
                        "UNPAID_ORDER_EXISTS"  // 标记特殊错误
                    }
                    // 存在开通中订单
                    error.message?.contains("开通中") == true -> {
                        "您有正在开通的订单，请稍后再试"
                    }
                    // 已购买该套餐
                    error.message?.contains("已购买该套餐") == true -> {
                        "您已购买该套餐,无法重复购买"
                    }
                    // 优惠券错误
                    error.message?.contains("优惠券") == true -> {
                        "优惠券无效或已过期"
                    }
                    else -> {
                        // Messages that match no keyword pass through unchanged.
                        error.message ?: "创建订单失败"
                    }
                }

                // The UNPAID_ORDER_EXISTS marker goes into the same error field as readable
                // messages, so anything reading error sees it as a plain string.
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = errorMessage
                    )
                }
            }
        }
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        // This resets only the error field; the step and selections stay as they are.
        _uiState.update { it.copy(error = null) }
    }

    /**
     * 标记需要刷新首页（由外部调用）
     */
    fun markNeedRefresh() {
        // Because of the safe call, nothing happens when no authStorage was supplied.
        authStorage?.needRefresh = true
        Log.d("ShopViewModel", "🚩 已设置刷新标记")
    }

    /**
     * 消费支付URL（跳转后调用，防止重复跳转）
     */
    fun consumePaymentUrl() {
        Log.d("DEBUG_PAY", "✅ 支付URL已消耗，防止重复跳转")
        // Only paymentUrl is cleared; the step stays PaymentRedirect, so a later state emission
        // carries no URL to open again.
        _uiState.update { it.copy(paymentUrl = null) }
    }

    /**
     * 返回上一步
     */
    fun goBack() {
        val state = _uiState.value

        // Only SelectPeriod and SelectPayment have a previous step. Every other step, including
        // the payment and success screens, is left unchanged.
        when (state.step) {
            ShopStep.SelectPeriod -> {
                // 从周期选择返回套餐列表
                _uiState.update {
                    // Going back to the plan list resets the plan, period and coupon, so the next
                    // selection starts fresh.
                    it.copy(
                        step = ShopStep.SelectPlan,
                        selectedPlan = null,
                        selectedPeriod = null,
                        couponCode = null,
                        couponData = null,
                        couponValid = false,
                        error = null
                    )
                }
            }
            ShopStep.SelectPayment -> {
                // 从支付方式选择返回周期选择
                // 如果有未支付订单，需要取消
                val order = state.currentOrder
                // Status 0 is treated as awaiting payment. The cancel runs in the background, its
                // failure is swallowed by runCatching, and the UI below moves back without waiting
                // for it.
                if (order != null && order.status == 0) {  // 待支付状态
                    viewModelScope.launch {
                        runCatching {
                            repository.cancelOrder(order.tradeNo)
                        }
                    }
                }

                // paymentMethods is emptied, so the list is filled again by the next
                // loadPaymentMethods call from selectPlan or createOrder.
                _uiState.update {
                    it.copy(
                        step = ShopStep.SelectPeriod,
                        currentOrder = null,
                        selectedPaymentMethod = null,
                        paymentMethods = emptyList(),
                        error = null
                    )
                }
            }
            else -> {
                // 其他步骤不支持返回
            }
        }
    }

    /**
     * 选择支付方式
     * @param method 选中的支付方式
     */
    fun selectPaymentMethod(method: PaymentMethodDto) {
        // This only records the choice; payment starts later, from createOrder or an explicit
        // checkout call.
        _uiState.update {
            it.copy(selectedPaymentMethod = method)
        }
    }

    /**
     * 加载支付方式列表
     */
    private fun loadPaymentMethods() {
        // No loading flag is set, so this fetch can run alongside another request without hiding
        // that request's spinner.
        viewModelScope.launch {
            Log.d("DEBUG_ORDER", "开始加载支付方式")

            runCatching {
                repository.getPaymentMethods()
            }.onSuccess { methods ->
                Log.d("DEBUG_ORDER", "支付方式加载成功: ${methods.size}个")
                _uiState.update {
                    it.copy(paymentMethods = methods)
                }
            }.onFailure { error ->
                Log.e("DEBUG_ORDER", "加载支付方式失败", error)
                // On failure the earlier method list is kept and only error is set.
                _uiState.update {
                    it.copy(
                        error = error.message ?: "获取支付方式失败"
                    )
                }
            }
        }
    }

    /**
     * 发起支付
     * 调用Checkout API，获取支付链接或二维码
     */
    fun checkout() {
        val state = _uiState.value
        // A missing order or payment method is only logged; the UI gets no error and loading stays
        // unchanged.
        val order = state.currentOrder ?: run {
            Log.e("DEBUG_ORDER", "checkout失败: 订单为空")
            return
        }
        val paymentMethod = state.selectedPaymentMethod ?: run {
            Log.e("DEBUG_ORDER", "checkout失败: 支付方式为空")
            return
        }

        Log.d("DEBUG_ORDER", "开始提交支付 - tradeNo=${order.tradeNo}, methodId=${paymentMethod.id}, methodName=${paymentMethod.name}")

        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }

            runCatching {
                repository.checkout(order.tradeNo, paymentMethod.id)
            }.onSuccess { result ->
                Log.d("DEBUG_ORDER", "支付提交成功 - type=${result.type}, paymentUrl=${result.paymentUrl}, redirectUrl=${result.redirectUrl}")

                // loading is cleared before the type branches. A type other than qrcode, redirect
                // or balance therefore leaves no further change.
                _uiState.update {
                    it.copy(loading = false)
                }

                // 根据返回类型处理
                when (result.type) {
                    "qrcode" -> {
                        // 二维码支付：展示二维码
                        _uiState.update {
                            it.copy(
                                qrCodeBase64 = result.qrCode,
                                step = ShopStep.PaymentQRCode
                            )
                        }
                        // 启动支付状态轮询
                        startPaymentPolling(order.tradeNo)
                    }
                    "redirect" -> {
                        // 跳转支付：打开支付链接
                        val url = result.paymentUrl?.takeIf { it.isNotBlank() }
                            ?: result.redirectUrl?.takeIf { it.isNotBlank() }
                            ?: ""
                        // paymentUrl is used when it is non-blank, otherwise redirectUrl. For
                        // example, a paymentUrl of " " with a non-blank redirectUrl opens the
                        // redirectUrl; if both are blank or null, the empty string triggers the
                        // error below.
                        if (url.isNotBlank()) {
                            _uiState.update {
                                it.copy(
                                    paymentUrl = url,
                                    step = ShopStep.PaymentRedirect
                                )
                            }
                            // 启动支付状态轮询
                            startPaymentPolling(order.tradeNo)
                        } else {
                            _uiState.update {
                                it.copy(
                                    loading = false,
                                    error = "支付链接为空"
                                )
                            }
                        }
                    }
                    "balance" -> {
                        // Status 1 on a balance payment goes straight to success without polling;
                        // any other status reports result.message or a fallback.
                        if (result.status == 1) {
                            onPaymentSuccess()
                        } else {
                            _uiState.update {
                                it.copy(error = result.message ?: "支付失败")
                            }
                        }
                    }
                }
            }.onFailure { error ->
                Log.e("DEBUG_ORDER", "支付提交失败: ${error.message}", error)
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = error.message ?: "支付失败"
                    )
                }
            }
        }
    }

    /**
     * 手动检查订单状态
     * 用于在用户完成支付返回APP后检测订单状态
     */
    fun checkOrderStatusManually(tradeNo: String) {
        Log.d("DEBUG_PAY", "📱 手动检查订单状态（用户返回APP）: $tradeNo")
        
        // This does not stop or wait for an active polling job; both may query the same order at
        // the same time.
        viewModelScope.launch {
            // loading is set without clearing the current error.
            _uiState.update { it.copy(loading = true) }
            
            runCatching {
                repository.checkOrderStatus(tradeNo)
            }.onSuccess { statusResponse ->
                Log.d("DEBUG_PAY", "订单状态: ${statusResponse.status}")
                
                // Statuses 1 and 3 mean paid and 2 means cancelled. Any other value, for example
                // 0, is treated as still pending and only clears loading.
                if (statusResponse.status == 1 || statusResponse.status == 3) {
                    // 状态1或3视为支付成功
                    Log.d("DEBUG_PAY", "✅ 检测到支付成功！")
                    // onPaymentSuccess also stops the polling job, so a manual success check ends
                    // the background polling.
                    onPaymentSuccess()
                } else if (statusResponse.status == 2) {
                    // 已取消
                    Log.d("DEBUG_PAY", "❌ 订单已取消")
                    _uiState.update {
                        it.copy(
                            loading = false,
                            error = "订单已取消"
                        )
                    }
                } else {
                    // 待支付
                    Log.d("DEBUG_PAY", "⏳ 订单仍在等待支付")
                    _uiState.update {
                        it.copy(loading = false)
                    }
                }
            }.onFailure { error ->
                Log.e("DEBUG_PAY", "❌ 检查订单状态失败: ${error.message}", error)
                // The exception message is appended to a fixed prefix, so a null message shows as
                // the text "null".
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = "检查订单状态失败: ${error.message}"
                    )
                }
            }
        }
    }

    /**
     * 启动支付状态轮询（先停止已有的轮询）
     */
    private fun startPaymentPolling(tradeNo: String) {
        // The old job is cancelled first, so only one tracked polling job exists per model.
        stopPaymentPolling()
        Log.d("DEBUG_PAY", "开始轮询订单状态: $tradeNo")
        // The job is kept in paymentPollingJob so stopPaymentPolling and onCleared can cancel it.
        paymentPollingJob = viewModelScope.launch(block = PaymentPollingTask(tradeNo, this))
    }

    /**
     * 停止支付轮询
     */
    private fun stopPaymentPolling() {
        // Setting the field to null after cancelling makes repeated stop calls harmless no-ops.
        paymentPollingJob?.cancel()
        paymentPollingJob = null
    }

    /**
     * 支付成功处理
     * 支付完成后需要：
     * 1. 停止轮询
     * 2. 获取最新的订阅链接
     * 3. 更新系统状态
     * 4. 刷新所有相关数据
     * 5. 设置状态为成功
     */
    internal fun onPaymentSuccess() {
        // Polling stops first so that no further status checks are started once the order is known
        // to be paid.
        stopPaymentPolling()
        
        Log.d("DEBUG_PAY", "========== onPaymentSuccess 开始 ==========")
        Log.d("DEBUG_PAY", "🎉 支付成功！开始刷新全局数据...")
        // The success step is shown at once; the data refreshes below run afterwards and do not
        // block the screen.
        _uiState.update {
            it.copy(
                loading = false,
                paymentSuccess = true,
                step = ShopStep.PaymentSuccess,
                error = null
            )
        }
        Log.d("DEBUG_PAY", "✅ UI状态已更新为 PaymentSuccess")

        // 在协程中执行所有异步操作
        viewModelScope.launch {
            // 步骤1: 获取最新的订阅链接和更新节点
            runCatching {
                Log.d("DEBUG_PAY", "📡 获取最新订阅链接...")
                // The requests below run in sequence inside one runCatching. An exception at any
                // step skips the remaining steps and goes to onFailure.
                val response = NetworkModule.panelApi.getSubscribe()
                val subscribeData = response.data
                
                if (subscribeData != null) {
                    // 保存最新的订阅链接到authStorage
                    val subscribeUrl = subscribeData.subscribe_url
                    // The URL is saved whenever the data carries one, independent of the
                    // response.code check made further down.
                    if (subscribeUrl != null) {
                        authStorage?.subscribeUrl = subscribeUrl
                        Log.d("DEBUG_PAY", "📝 后端订阅链接: ${subscribeUrl.take(50)}")
                    }
                }
                
                // 步骤2: 获取最新的订阅信息以更新流量统计
                Log.d("DEBUG_PAY", "📊 获取最新流量统计和套餐信息...")
                // Plans are fetched before the code check and are used only to look up the plan
                // name.
                val plansResponse = NetworkModule.shopApi.fetchPlans()
                
                // Traffic is saved only when code is 0 and data is present; null counters are
                // stored as 0.
                if (response.code == 0 && subscribeData != null) {
                    // 更新流量统计到authStorage
                    authStorage?.saveTrafficStat(
                        upload = subscribeData.u ?: 0L,
                        download = subscribeData.d ?: 0L,
                        total = subscribeData.transfer_enable ?: 0L
                    )
                    
                    val uploadBytes = subscribeData.u ?: 0L
                    val downloadBytes = subscribeData.d ?: 0L
                    val transferEnableBytes = subscribeData.transfer_enable ?: 0L
                    // Usage is upload plus download. For example, u = 1073741824 and d =
                    // 2147483648 give 3221225472 bytes, which is logged as "3.0GB" after dividing
                    // by 1024 three times.
                    val usedBytes = uploadBytes + downloadBytes
                    
                    Log.d("DEBUG_PAY", "✅ 流量统计已更新: 已用=${usedBytes} bytes (${String.format("%.1fGB", usedBytes / 1024.0 / 1024.0 / 1024.0)}), 总量=${transferEnableBytes} bytes (${String.format("%.1fGB", transferEnableBytes / 1024.0 / 1024.0 / 1024.0)})")
                    
                    // 更新套餐名称到authStorage
                    val planId = subscribeData.plan_id
                    // The name is updated only when plan_id is present and the plans call returned
                    // code 0. An id with no matching plan stores "未知套餐".
                    if (planId != null && plansResponse.code == 0) {
                        val plans = plansResponse.data
                        if (plans != null) {
                            val matchedPlan = plans.find { it.id == planId }
                            val planName = matchedPlan?.name ?: "未知套餐"
                            authStorage?.planName = planName
                            Log.d("DEBUG_PAY", "✅ 套餐匹配成功: plan_id=$planId, name=$planName")
                        }
                    }
                }
                
                // 步骤3: 获取最新的用户信息
                Log.d("DEBUG_PAY", "👤 获取最新用户信息...")
                // This runs whatever the subscribe response code was. Null balance, commission or
                // expiry values are stored as 0.
                val userResponse = NetworkModule.panelApi.getUserInfo()
                val userInfo = userResponse.data
                if (userInfo != null) {
                    authStorage?.balance = userInfo.balance ?: 0.0
                    authStorage?.setCommissionBalance(userInfo.commission_balance ?: 0.0)
                    authStorage?.expiredAt = userInfo.expired_at ?: 0L
                    Log.d("DEBUG_PAY", "✅ 用户信息已更新: 余额=${userInfo.balance}, 到期=${userInfo.expired_at}")
                }
                
                // 步骤4: 设置需要刷新标记（供首页检测）
                Log.d("DEBUG_PAY", "🚩 准备设置刷新标记...")
                // On the success path the flag is set only after all earlier writes have finished.
                authStorage?.needRefresh = true
                Log.d("DEBUG_PAY", "✅ 已设置刷新标记: needRefresh=${authStorage?.needRefresh}")
                
                // 记录将要使用的订阅链接
                val finalSubLink = authStorage?.subscribeUrl
                Log.d("DEBUG_PAY", "📝 订阅链接已保存: ${finalSubLink?.take(50)}")
                
                Log.d("DEBUG_PAY", "========== onPaymentSuccess 完成 ==========")
            }.onFailure { error ->
                Log.e("DEBUG_PAY", "❌ 更新节点失败: ${error.message}", error)
                // 即使更新节点失败，也要设置需要刷新标记
                Log.d("DEBUG_PAY", "⚠️ 虽然失败，仍设置刷新标记")
                // The flag is set on failure too, so storage is marked for refresh whichever step
                // threw.
                authStorage?.needRefresh = true
                Log.d("DEBUG_PAY", "✅ 失败情况下的刷新标记: needRefresh=${authStorage?.needRefresh}")
            }
        }
    }

    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled when the model is cleared anyway; calling stop here also
        // clears the stored job reference.
        stopPaymentPolling()
    }
}
