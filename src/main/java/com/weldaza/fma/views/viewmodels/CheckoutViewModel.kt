/*
 * Drives a checkout screen by loading the current user's payment configuration and billing info,
 * passing the resulting checkout request to an injected CheckoutService, and turning the service's
 * cart updates into seven CheckoutState flows, a loading flag and one-off CheckoutEvents. The data
 * path runs from a user identity update to the payment configuration, then billing info, then
 * checkoutService.initialize; from then on cartAndStatus updates feed handleCartAndStatusUpdate.
 * User clicks come in through onSelectionClicked, which selects, applies or splits payment methods
 * against the last loaded cart and sends them back to the service. Work that needs an activity,
 * such as showing a Stripe PaymentSheet, travels as lambdas through shared flows that the activity
 * collects. initialize must be called for identity updates to reach this class, because it
 * registers that observer.
 */
package com.weldaza.fma.views.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import api.ApiClient
import checkoutdata.CartResponse
import checkoutdata.CheckoutConfig
import checkoutdata.CheckoutResult
import checkoutdata.CheckoutState
import checkoutdata.GiftCardCheckout
import checkoutdata.PaymentMethodSelection
import checkoutdata.SingleCheckout
import checkoutdata.SplitCheckout
import checkoutstatus.CheckoutStatus
import checkoutviewdata.ConnectViewDataFactory
import checkoutviewdata.PaymentSource
import checkoutviewdata.ViewDataFactory
import com.android.volley.VolleyError
import com.weldaza.fma.Application
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.interfaces.BreadCrumbValues
import com.weldaza.fma.feature.checkout.interfaces.CheckoutActivityEffectsHandler
import com.weldaza.fma.feature.checkout.interfaces.CheckoutInteractor
import com.weldaza.fma.feature.checkout.interfaces.CheckoutService
import com.weldaza.fma.feature.checkout.interfaces.CheckoutTracker
import com.weldaza.fma.feature.checkout.interfaces.DefaultCheckoutActivityEffectsHandler
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyConfig
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyUserInfo
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.familyaccounts.presentation.UserIdentityState
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.util.POSCache
import com.weldaza.fma.util.PaymentAmounts
import com.weldaza.fma.views.POSSelectPaymentsActivity
import com.mindbodyonline.android.api.sales.model.payments.BillingInfoItem
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.stripe.android.googlepaylauncher.GooglePayLauncher
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.y_2
import extensions.safeLet
import json.JsonConverter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.math.BigDecimal

/**
 * Two interactors come in through the constructor. CheckoutService, CheckoutInteractor and
 * UserViewModel are resolved lazily from Koin on first use, and the site id is read once from the
 * application settings.
 */
class CheckoutViewModel(
    private val getSiteSettings: GetSiteSettings,
    private val getSelectedConnectUserId: GetSelectedConnectUserId
) : ViewModel() {

    private var userIdentity: UserIdentityState? = null
    /**
     * Holds the last loaded cart response. The Cart click, submitPayments, addPaymentMethodToCart
     * and populatePosCache need its Success subtype and do nothing silently while it is null or of
     * another type.
     */
    private var cartResponse: CartResponse.Loaded? = null
    private var siteLocale: String? = null
    private var siteRegion: String? = null
    /**
     * It is assigned only for the CONNECT service type, and it is rebuilt whenever the service
     * type no longer matches the one the factory reports.
     */
    private lateinit var viewDataFactory: ViewDataFactory
    /**
     * ensureBreadCrumbValues rebuilds it for each selected connect user. It stays null until then,
     * so status reports made earlier are skipped by the safe calls.
     */
    private var checkoutTracker: CheckoutTracker? = null
    /**
     * It is set as soon as the configuration request succeeds, before billing info arrives, so a
     * reader can see it before billing items are applied.
     */
    private var paymentConfiguration: PaymentConfiguration? = null
    private var catalogItem: CatalogItem? = null
    private var catalogPackage: CatalogPackage? = null
    private var checkoutDetails: CheckoutDetails? = null

    // Activity request flow for delegating activity-specific work
    private val activityRequests = MutableSharedFlow<(BmaAppCompatActivity) -> Unit>(replay = 1)

    // Requests that need the activity's PaymentSheet
    private val paymentSheetRequests = MutableSharedFlow<(PaymentSheet) -> Unit>()

    /**
     * It is created on first use, by hookActivity or by a third-party payment. attach routes the
     * sheet's result to onPaymentSheetResult and collects requests in the activity's
     * lifecycleScope, which ends with that activity. present emits without replay or buffer, so a
     * request made while no activity collector is attached is dropped, not queued.
     */
    private val stripeController by lazy {
        object {
            fun attach(activity: BmaAppCompatActivity) {
                val paymentSheet = PaymentSheet(activity) { result -> onPaymentSheetResult(result) }
                activity.lifecycleScope.launch {
                    paymentSheetRequests.collect { request -> request(paymentSheet) }
                }
            }

            suspend fun present(request: (PaymentSheet) -> Unit) {
                paymentSheetRequests.emit(request)
            }
        }
    }

    // Requests that need the activity's GooglePayLauncher
    private val googlePayRequests = MutableSharedFlow<(GooglePayLauncher) -> Unit>()

    private val googlePayController by lazy {
        object {
            suspend fun present(request: (GooglePayLauncher) -> Unit) {
                googlePayRequests.emit(request)
            }

            fun onResult(result: GooglePayLauncher.d_2) {
                onGooglePayResult(result)
            }
        }
    }

    // Checkout state flows
    private val summaryState = MutableStateFlow<CheckoutState.Summary>(CheckoutState.Summary())
    /**
     * Each MutableStateFlow ignores a value equal to its current one, so pushing an unchanged
     * data-class state sends nothing downstream.
     */
    private val giftCardState = MutableStateFlow<CheckoutState.GiftCard>(CheckoutState.GiftCard())
    private val accountState = MutableStateFlow<CheckoutState.Account>(CheckoutState.Account())
    private val creditCardState = MutableStateFlow<CheckoutState.CreditCard>(CheckoutState.CreditCard())
    private val cartTotalsState = MutableStateFlow<CheckoutState.CartTotals>(CheckoutState.CartTotals())
    private val feesState = MutableStateFlow<CheckoutState.Fees>(CheckoutState.Fees())
    private val userProfileState = MutableStateFlow<CheckoutState.UserProfile>(CheckoutState.UserProfile())

    // Every single state change is forwarded as it happens
    private val checkoutState: SharedFlow<CheckoutState> = merge<CheckoutState>(
        summaryState,
        giftCardState,
        accountState,
        creditCardState,
        cartTotalsState,
        feesState,
        userProfileState
    ).shareIn(viewModelScope, SharingStarted.WhileSubscribed(0))

    /**
     * It starts true, so the screen shows loading until the first cart status arrives. After that
     * it follows the status flag, and configuration or billing errors clear it.
     */
    private val loadingState = MutableStateFlow(true)
    private val loading: StateFlow<Boolean> = this.loadingState.asStateFlow()

    /**
     * It has no replay or buffer. emit suspends until every current collector has taken the event,
     * and an event emitted while nobody collects is lost.
     */
    private val mutableEvents = MutableSharedFlow<CheckoutEvent>()
    private val events: SharedFlow<CheckoutEvent> = this.mutableEvents.asSharedFlow()

    private val checkoutService: CheckoutService by KoinJavaComponent.inject(CheckoutService::class.java)
    /**
     * It is read once at construction. It is null when the location has no site id, and every
     * site-dependent action then returns without effect.
     */
    private val siteId: Int? = Application.instance().settings().location().siteId
        ?.toInt()

    /**
     * onBillingInfoLoaded fills it, keyed by each method's type string, and the Cart click reads
     * its Account entry.
     */
    private var paymentMethodsByType: Map<String, List<PaymentMethod>> = mapOf()
    private val checkoutInteractor: CheckoutInteractor by KoinJavaComponent.inject(CheckoutInteractor::class.java)
    private val userViewModel: UserViewModel by KoinJavaComponent.inject(UserViewModel::class.java)

    private var activityEffectsHandler: CheckoutActivityEffectsHandler = DefaultCheckoutActivityEffectsHandler()

    // Track all payment method states for support updates
    private val paymentStates = mutableListOf<CheckoutState.Base>(
        CheckoutState.Summary(),
        CheckoutState.GiftCard(),
        CheckoutState.Account()
    )

    /**
     * Both observers are registered with observeForever, which has no lifecycle owner, so
     * onCleared must remove them or the LiveData sources keep calling into a cleared ViewModel.
     */
    private val cartAndStatusObserver = Observer<Pair<CartResponse?, Boolean>> { cartAndStatus ->
        handleCartAndStatusUpdate(cartAndStatus)
    }

    private val userIdentityObserver = Observer<UserIdentityState?> { userIdentityState ->
        handleUserIdentityUpdate(userIdentityState)
    }

    /**
     * The factory is prepared before the cart observer is registered, because LiveData hands any
     * current value to a new observer right away and that path builds view state through the
     * factory.
     */
    init {
        ensureViewDataFactory()

        // Observe service cart updates and translate into view state updates
        checkoutService.cartAndStatus.observeForever(cartAndStatusObserver)

        // Load the site locale, then follow the selected connect user
        viewModelScope.launch {
            // The locale is loaded before the user flow is followed so that ensureBreadCrumbValues
            // can usually use it directly. Each user id the flow emits then rebuilds the tracker.
            siteLocale = getSiteSettings().locale
            getSelectedConnectUserId().collect { selectedUserId ->
                ensureBreadCrumbValues(selectedUserId.id)
            }
        }
    }

    fun getEvents(): SharedFlow<CheckoutEvent> = events

    // Exposed Flow for activity-specific requests; hooks the activity on every call
    fun getActivityRequestsFlow(): SharedFlow<(BmaAppCompatActivity) -> Unit> {
        // Every call emits a fresh attach request. The latest is replayed, so an activity that
        // collects after the call still gets it. Each request that is collected builds a new
        // PaymentSheet with its own collector.
        hookActivity()
        return this.activityRequests.asSharedFlow()
    }

    fun getPaymentConfiguration(): PaymentConfiguration? = paymentConfiguration

    /**
     * View data is built only after initialize has stored checkout details. Before that, or for
     * initializer types that initialize ignores, the result is view data with blank fields.
     */
    fun getCheckoutViewData(context: Context): CheckoutState.CheckoutViewData {
        return checkoutDetails?.let {
            viewDataFactory.createViewData(it, context)
        } ?: CheckoutState.CheckoutViewData("", "", "", "")
    }

    fun getLoading(): StateFlow<Boolean> = this.loading

    /**
     * The upstream starts with the first collector, which receives each StateFlow's current value.
     * Replay is zero, so a collector that joins while sharing is active sees only later changes,
     * and the upstream stops as soon as the last collector leaves.
     */
    fun getCheckoutState(): SharedFlow<CheckoutState> {
        return this.checkoutState
    }

    /**
     * The catalog fields are set before the identity observer is registered, because LiveData
     * passes any current identity to the new observer at once, and that starts the configuration
     * chain that reads catalogItem and catalogPackage. A failed cast leaves the field null. A null
     * argument throws NotImplementedError, and any other subtype only registers the observer.
     */
    fun initialize(checkoutInitializerValues: CheckoutInitializerValues?) {
        when (checkoutInitializerValues) {
            is CheckoutInitializerValues.Item -> {
                this.catalogItem = checkoutInitializerValues.catalogObject() as? CatalogItem
                this.checkoutDetails = checkoutInitializerValues.details
            }
            is CheckoutInitializerValues.Package -> {
                this.catalogPackage = checkoutInitializerValues.catalogObject() as? CatalogPackage
                this.checkoutDetails = checkoutInitializerValues.details
            }
            null -> throw NotImplementedError()
            else -> {}
        }
        // Observe user identity from UserViewModel
        userViewModel.userIdentityState.observeForever(userIdentityObserver)
    }

    /**
     * Handles one click type. A type outside the five handled branches throws NotImplementedError.
     */
    fun onSelectionClicked(clickActivationType: ClickActivationType) {
        when (clickActivationType) {
            is ClickActivationType.Select -> {
                val siteId = this.siteId ?: return
                // On success the chosen method is added to the configuration and resubmitted
                // together with the cart's existing payments. On failure a Reset event is emitted
                // instead.
                viewModelScope.launch {
                    when (val result = checkoutInteractor
                        .selectPaymentMethod(PaymentMethodSelection.Request(clickActivationType.id, this@CheckoutViewModel.siteId))) {
                        is CheckoutResult.Success -> {
                            addPaymentMethodToConfiguration(result.paymentMethod)
                            addPaymentMethodToCart(result.paymentMethod)
                        }
                        is CheckoutResult.Failure -> {
                            mutableEvents.emit(CheckoutEvent.Reset())
                        }
                        else -> {}
                    }
                }
            }
            is ClickActivationType.Balance -> {
                val siteId = this.siteId ?: return
                // Applies the entered code as a gift card for the current user id, which may be
                // null when no identity has arrived yet.
                checkoutService.applyGiftCard(
                    GiftCardCheckout.Request(
                        siteId,
                        userIdentity?.identityUserId?.value,
                        clickActivationType.code
                    )
                )
            }
            is ClickActivationType.Account -> {
                activityEffectsHandler.onAccountSelected(userIdentity?.identityUserId?.value)
            }
            is ClickActivationType.Cart -> {
                // Only a Success cart is resubmitted. Example: payments of gift card, account A
                // with balance 10, account B with balance 5, and a card select A's id with text 15
                // and checked true, then submit gift card and card only. When the cart has no
                // account payment, the first configured Account method is added and submitted with
                // the rest.
                val cart = (cartResponse as? CartResponse.Success)?.cart ?: return
                val paymentMethods = cart.payments
                    .map { it.paymentMethod }
                    .toMutableList()
                val accountPaymentMethods = paymentMethods
                    .filter { it.isAccount }
                if (accountPaymentMethods.isEmpty()) {
                    paymentMethodsByType["Account"]?.firstOrNull()?.let {
                        paymentMethods.add(it)
                    }
                } else {
                    accountState.value = CheckoutState.Account(
                        selection = accountPaymentMethods.first().id,
                        text = accountPaymentMethods.sumOf { it.balance ?: BigDecimal.ZERO }.toString(),
                        checked = true
                    )
                    accountPaymentMethods.forEach { paymentMethods.remove(it) }
                }
                submitPayments(paymentMethods)
            }
            is ClickActivationType.ThirdParty -> {
                // If the handler supplies a key and a site id exists, the third-party sheet is
                // launched and the branch returns, since the launch gives a non-null Job. If
                // either is missing, the chain yields null and control falls through to
                // launchPaymentSheetIfNeeded.
                activityEffectsHandler.getThirdPartyKey()?.let { thirdPartyKey ->
                    siteId?.let { siteId ->
                        initThirdPartyPaymentUi(
                            ThirdPartyConfig(
                                siteId,
                                userIdentity?.identityUserId?.value ?: "",
                                false,
                                thirdPartyKey,
                                ThirdPartyUserInfo(userViewModel.email, userViewModel.jwt)
                            )
                        )
                    }
                }?.let { return }
                launchPaymentSheetIfNeeded()
            }
            else -> throw NotImplementedError()
        }
    }

    fun addNewPaymentMethod(addNewPaymentMethodIntent: Intent) {
        // The extra holds a PaymentMethod as JSON. It is parsed with JsonConverter and sent to the
        // service as a single-method request for the current user.
        safeLet(siteId, addNewPaymentMethodIntent.getStringExtra("ADD_CARD_EXTRA")) { siteId, safeIntentExtra ->
            val paymentMethod = JsonConverter.fromJson(safeIntentExtra, PaymentMethod::class.java)
            checkoutService.addPaymentMethod(
                SingleCheckout.Request(
                    siteId = siteId,
                    userId = userIdentity?.identityUserId?.value,
                    paymentMethod = paymentMethod
                )
            )
        }
    }

    private fun updateUserIdentityState(profile: UserIdentityState?) {
        // A null profile clears both the image and the name.
        userProfileState.value = CheckoutState.UserProfile(
            image = profile?.imageUrl?.let { Uri.parse(it) },
            name = profile?.name
        )
    }

    /**
     * Any response type other than Success or Failure that reaches here throws
     * NotImplementedError.
     */
    private fun updateCartFromResponse(cartResponse: CartResponse) {
        when (cartResponse) {
            is CartResponse.Success -> {
                updateCartPaymentStates(cartResponse.cart.payments.asList())
                updateCartTotalsState(cartResponse)
                updateSummaryState(cartResponse)
            }
            is CartResponse.Failure -> {
                // UI for failure handled by activity
            }
            else -> throw NotImplementedError()
        }
    }

    private fun updateCartPaymentStates(payments: List<CartPaymentItem>) {
        // Payments without a method are skipped. Each match overwrites its state, so with two gift
        // cards the later one in the list wins, and account and gift card states are reset to
        // unchecked. An alternate payment marks the summary, gift card and account states
        // unsupported, and a credit card marks them supported.
        payments.filter { it.paymentMethod != null }.forEach { payment ->
            when {
                payment.paymentMethod.isCreditCard || payment.paymentMethod.isAlternatePayment -> {
                    creditCardState.value = viewDataFactory
                        .createCreditCard(PaymentSource.CartPayment(payment))
                    updatePaymentStateSupport(payment.paymentMethod.isAlternatePayment.not())
                }
                payment.paymentMethod.isAccount -> {
                    accountState.value = CheckoutState.Account(
                        selection = payment.id,
                        text = payment.paymentMethod.balance?.toString().orEmpty(),
                        checked = false
                    )
                }
                payment.paymentMethod.isGiftCard -> {
                    giftCardState.value = CheckoutState.GiftCard(
                        selection = payment.id,
                        text = payment.paymentMethod.balance?.toString().orEmpty(),
                        checked = false
                    )
                }
            }
        }
    }

    private fun updateSummaryState(cartResponse: CartResponse) {
        summaryState.value = viewDataFactory
            .createSummary(cartResponse)
    }

    private fun updateCartTotalsState(cartResponse: CartResponse) {
        cartTotalsState.value = viewDataFactory
            .createCartTotals(cartResponse)
    }

    private fun updateFeesState(cartResponse: CartResponse) {
        feesState.value = viewDataFactory
            .createFees(cartResponse)
    }

    /**
     * Each push copies the current flow value, so only its supported flag changes.
     */
    private fun updatePaymentStateSupport(supported: Boolean) {
        // Only the three entries held in paymentStates are touched, so creditCardState keeps its
        // own flag. Each list slot is overwritten with the value just pushed.
        paymentStates.forEachIndexed { index, state ->
            when (state) {
                is CheckoutState.Summary -> {
                    summaryState.value = summaryState.value.copy(supported = supported)
                    paymentStates[index] = summaryState.value
                }
                is CheckoutState.GiftCard -> {
                    giftCardState.value = giftCardState.value.copy(supported = supported)
                    paymentStates[index] = giftCardState.value
                }
                is CheckoutState.Account -> {
                    accountState.value = accountState.value.copy(supported = supported)
                    paymentStates[index] = accountState.value
                }
            }
        }
    }

    private fun ensureViewDataFactory() {
        val serviceType = checkoutService.serviceType
        // Builds a factory when none exists or when the current service type differs from the one
        // the factory was built for.
        if (!this::viewDataFactory.isInitialized) createViewDataFactory()
        else if (serviceType != viewDataFactory.serviceType) createViewDataFactory()
    }

    private fun ensureBreadCrumbValues(userId: String?) {
        // If the locale is already loaded, the tracker is built at once. Otherwise the locale is
        // fetched first, and if it is still null the tracker is built without one. toInt throws
        // for a user id that is not numeric.
        siteLocale.let {
            if (it != null) {
                checkoutTracker = BreadCrumbValues(
                    LocationMBOSettings.getLocale(it),
                    userId?.toInt()
                )
            } else {
                viewModelScope.launch {
                    siteLocale = getSiteSettings().locale
                    checkoutTracker = BreadCrumbValues(
                        siteLocale?.let { locale -> LocationMBOSettings.getLocale(locale) },
                        userId?.toInt()
                    )
                }
            }
        }
    }

    private fun createViewDataFactory() {
        when (checkoutService.serviceType) {
            // Any other service type leaves the current factory in place.
            CartServiceType.CONNECT -> viewDataFactory = ConnectViewDataFactory()
            else -> {}
        }
    }

    /**
     * Performs the same check as ensureViewDataFactory on each loaded cart, so a change of service
     * type takes effect before view state is built from that cart.
     */
    private fun updateViewDataFactory(cartResponse: CartResponse) {
        val serviceType = checkoutService.serviceType
        if (!this::viewDataFactory.isInitialized) createViewDataFactoryForCart(cartResponse)
        else if (serviceType != viewDataFactory.serviceType) createViewDataFactoryForCart(cartResponse)
    }

    private fun createViewDataFactoryForCart(cartResponse: CartResponse) {
        when (checkoutService.serviceType) {
            CartServiceType.CONNECT -> viewDataFactory = ConnectViewDataFactory()
            else -> {}
        }
    }

    /**
     * Removes both forever-observers so the service and UserViewModel stop calling into this
     * ViewModel once it is cleared.
     */
    override fun onCleared() {
        // Clean up service observers
        checkoutService.cartAndStatus.removeObserver(cartAndStatusObserver)
        // Clean up UserViewModel observers
        userViewModel.userIdentityState.removeObserver(userIdentityObserver)
        super.onCleared()
    }

    /**
     * The pair holds the response and a loading flag. While loading, the response is ignored. A
     * null response after loading stops here, with the loading flag already cleared.
     */
    private fun handleCartAndStatusUpdate(cartAndStatus: Pair<CartResponse?, Boolean>) {
        // Update loading state
        loadingState.value = cartAndStatus.second
        if (cartAndStatus.second) return // we are loading

        val cartResponseType = cartAndStatus.first ?: return
        // Only Loaded responses replace the stored one. The Pending and Failure reports pass the
        // stored response to the tracker, not the incoming one.
        if (cartResponseType is CartResponse.Loaded) {
            this.cartResponse = cartResponseType
        }

        // Emit appropriate events based on cart response
        when (cartResponseType) {
            is CartResponse.Pending -> {
                // Events are emitted from launched coroutines because emit suspends and this
                // observer callback cannot.
                viewModelScope.launch {
                    mutableEvents.emit(CheckoutEvent.Pending)
                }
                checkoutTracker?.showStatus(CheckoutStatus.PENDING, cartResponse = this.cartResponse)
            }
            is CartResponse.Failure -> {
                viewModelScope.launch {
                    mutableEvents.emit(CheckoutEvent.Failure(cartResponseType))
                }
                checkoutTracker?.showStatus(CheckoutStatus.FAILURE, cartResponse = this.cartResponse)
            }
            is CartResponse.Error -> cartResponseType.error?.let {
                viewModelScope.launch {
                    mutableEvents.emit(CheckoutEvent.Error(it))
                }
            }
            is CartResponse.Loaded -> {
                // Update UI state from the new response, then from the stored one
                updateViewDataFactory(cartResponseType)
                updateCartFromResponse(cartResponseType)
                updateFeesState(cartResponseType)
                this.cartResponse?.let {
                    updateViewDataFactory(it)
                    updateCartFromResponse(it)
                    updateFeesState(it)
                }
            }
            else -> {}
        }
    }

    /**
     * Emits a lambda that the activity runs to attach the Stripe controller. The emit is launched
     * because the caller does not suspend.
     */
    private fun hookActivity() {
        viewModelScope.launch {
            activityRequests.emit { activity -> stripeController.attach(activity) }
        }
    }

    /**
     * Methods are sorted by POSPaymentUtils priority before allocation, because
     * splitPaymentAmounts fills them greedily in list order. Exactly one allocated method goes out
     * as a single checkout without amounts, and any other count, including zero, goes out as a
     * split checkout with the map. A missing site id or a cart that is not Success sends nothing.
     */
    private fun submitPayments(listOfPaymentMethods: MutableList<PaymentMethod>) {
        (cartResponse as? CartResponse.Success)?.cart?.let { cart ->
            // Sort payment methods by priority
            listOfPaymentMethods.sortWith(POSPaymentUtils.Comparison.PRIORITY)

            // Calculate payment amounts
            val total = cart.totals.total ?: BigDecimal.ZERO
            val amounts: Map<PaymentMethod, BigDecimal> = splitPaymentAmounts(listOfPaymentMethods, total)

            // Submit payments using checkout service
            if (amounts.size == 1) {
                siteId?.let { siteId ->
                    val userId = userIdentity?.identityUserId?.value
                    val paymentMethod = amounts.keys.first()
                    val singleCheckout = SingleCheckout.Request(
                        siteId = siteId,
                        userId = userId,
                        paymentMethod = paymentMethod
                    )
                    checkoutService.checkout(singleCheckout)
                }
            } else {
                siteId?.let { siteId ->
                    val userId = userIdentity?.identityUserId?.value
                    val splitCheckout = SplitCheckout.Request(
                        siteId = siteId,
                        userId = userId,
                        paymentAmounts = amounts
                    )
                    checkoutService.checkoutSplit(splitCheckout)
                }
            }
        }
    }

    /**
     * Split payment amounts logic - allocates payment amounts across payment methods.
     * A zero or negative total is charged entirely to the first credit card, else the first method.
     *
     * @param paymentMethods List of payment methods to allocate amounts to
     * @param amount Total amount to allocate
     * @return Map of payment methods to their allocated amounts
     */
    private fun splitPaymentAmounts(
        paymentMethods: List<PaymentMethod>,
        amount: BigDecimal
    ): Map<PaymentMethod, BigDecimal> {
        var remaining = amount
        // LinkedHashMap keeps the priority order, both for the split request and for
        // amounts.keys.first() in submitPayments.
        val amounts = LinkedHashMap<PaymentMethod, BigDecimal>()

        // A zero or negative total is sent as a single zero-amount entry for the first credit card
        // in the list, or for its first method when it holds no credit card.
        if (remaining <= BigDecimal.ZERO) {
            // Example: a total of 0 over a gift card and a card gives the card 0. An empty list
            // gives an empty map.
            val creditCardMethod = paymentMethods.firstOrNull { it.isCreditCard } ?: paymentMethods.firstOrNull()
            creditCardMethod?.let { amounts[it] = BigDecimal.ZERO }
            return amounts.toMap()
        }

        // Distribute amount across payment methods based on their balances
        for (paymentMethod in paymentMethods) {
            // Example: a total of 50 over a gift card with balance 20, then a card with no
            // balance, gives the gift card 20, leaves 30, and gives the card 30. Over balances of
            // 20 and 10 it gives 20 and 10 and leaves 20 unallocated. A null balance takes
            // everything that remains.
            val allocatedAmount = paymentMethod.balance?.let { balance ->
                remaining.min(balance)
            } ?: remaining

            amounts[paymentMethod] = allocatedAmount
            remaining = remaining.subtract(allocatedAmount)

            // The loop stops as soon as the total is covered, so methods after that point get no
            // entry and are left out of the checkout.
            if (remaining <= BigDecimal.ZERO) break
        }

        return amounts.toMap()
    }

    private fun initThirdPartyPaymentUi(config: ThirdPartyConfig, googlePay: Boolean = false): Job =
        viewModelScope.launch {
            if (googlePay) {
                googlePayController.present { launcher -> launcher.presentForPaymentIntent(config.clientSecret) }
            } else {
                // The client secret comes from the config. The request reaches a sheet only while
                // an activity is collecting on the controller after an attach.
                stripeController.present { paymentSheet -> paymentSheet.presentWithPaymentIntent(config.clientSecret) }
            }
        }

    private fun onGooglePayResult(result: GooglePayLauncher.d_2) = Unit

    /**
     * A y_2.a_2 result reports SUCCESS and a y_2.c_2 result reports FAILURE, both with the stored
     * cart. A y_2.b result retries through launchPaymentSheetIfNeeded.
     */
    private fun onPaymentSheetResult(result: y_2) {
        when (result) {
            is y_2.a_2 -> checkoutTracker?.showStatus(CheckoutStatus.SUCCESS, cartResponse = cartResponse)
            is y_2.c_2 -> checkoutTracker?.showStatus(CheckoutStatus.FAILURE, cartResponse = cartResponse)
            is y_2.b -> launchPaymentSheetIfNeeded()
        }
    }

    private fun launchPaymentSheetIfNeeded() {
        // Stops when the handler refuses payment or no cart has loaded. Otherwise it reports
        // SUCCESS_PAYMENT first and then hands the stored cart and user id to the handler.
        val loadedCart = cartResponse.takeIf { activityEffectsHandler.canProcessPayment() } ?: return
        checkoutTracker?.showStatus(CheckoutStatus.SUCCESS_PAYMENT, cartResponse = cartResponse)
        activityEffectsHandler.processPayment(loadedCart, userIdentity?.identityUserId?.value)
    }

    /**
     * Rebuilds the full method list from the cart and appends the new method, so the whole cart is
     * resubmitted and split again rather than only the new method being charged.
     */
    private fun addPaymentMethodToCart(paymentMethod: PaymentMethod) {
        (cartResponse as? CartResponse.Success)?.cart?.let { cart ->
            val updatedPayments = cart.payments
                .map { item -> item.paymentMethod }
                .toMutableList()
            updatedPayments.add(paymentMethod)
            submitPayments(updatedPayments)
        }
    }

    private fun addPaymentMethodToConfiguration(paymentMethod: PaymentMethod) {
        // Does nothing until a configuration has loaded.
        paymentConfiguration?.addPaymentMethod(paymentMethod)
    }

    /**
     * Handle user identity updates from UserViewModel.
     * Updates the profile state when a user is selected and reloads the payment configuration.
     *
     * @param userIdentityState The new user identity state from UserViewModel
     */
    private fun handleUserIdentityUpdate(userIdentityState: UserIdentityState?) {
        // The configuration is fetched again on every identity update, whether or not a user is
        // selected. The profile state changes only when userSelected is true, and a null flag
        // counts as not selected.
        this.userIdentity = userIdentityState
        if (userViewModel.userSelected.value == true) {
            updateUserIdentityState(userIdentityState)
        }
        updatePaymentConfigurationIfNeeded()
    }

    /**
     * Update payment configuration if needed based on current state.
     */
    private fun updatePaymentConfigurationIfNeeded() {
        // Without a site id no configuration is fetched, and the chain to
        // checkoutService.initialize stops here.
        val siteId = this.siteId ?: return
        fetchPaymentConfiguration(siteId)
    }

    /**
     * Fetch payment configuration from the server.
     */
    private fun fetchPaymentConfiguration(siteId: Int) {
        // Callbacks go to the loaded and error handlers. The site id is passed along so billing
        // info and the checkout request use the same site.
        POSPaymentUtils.getPaymentConfiguration(
            siteId,
            { paymentConfiguration -> onPaymentConfigurationLoaded(siteId, paymentConfiguration) },
            { volleyError -> onPaymentConfigurationError(volleyError) }
        )
    }

    /**
     * Handle payment configuration loaded success.
     */
    private fun onPaymentConfigurationLoaded(siteId: Int, paymentConfiguration: PaymentConfiguration) {
        // Billing info is requested only after a configuration exists, because its items are
        // applied to this configuration.
        this.paymentConfiguration = paymentConfiguration

        // Load billing info to attach it to the payment configuration
        ApiClient
            .getInstance()
            .billingService()
            .getBillingInfo(
                { billingInfoItems ->
                    onBillingInfoLoaded(paymentConfiguration, siteId, billingInfoItems)
                },
                { volleyError ->
                    onBillingInfoError(volleyError)
                }
            )
    }

    /**
     * Handle payment configuration loading error.
     */
    private fun onPaymentConfigurationError(volleyError: VolleyError) {
        // Loading is cleared here because the chain stops before checkoutService.initialize, and
        // the error is emitted as an event.
        loadingState.value = false
        viewModelScope.launch { mutableEvents.emit(CheckoutEvent.Error(volleyError)) }
    }

    /**
     * Handle billing info loaded success.
     */
    private fun onBillingInfoLoaded(
        paymentConfiguration: PaymentConfiguration,
        siteId: Int,
        billingInfoItems: Array<BillingInfoItem>
    ) {
        // Billing items are applied before grouping and initialization, so every later step works
        // on the updated configuration.
        paymentConfiguration.assignBillingInfoItemIds(billingInfoItems)

        // Group payment methods by type
        val paymentMethods = paymentConfiguration.paymentMethods
        // Keys are the methods' type strings. Only CreditCard and Account are read, here and by
        // the Cart click.
        val paymentMethodsByType = paymentMethods.groupBy { it.type }

        // With no credit card a NoCreditCard event is emitted, but initialization still goes ahead
        // with a null creditCardMethod.
        paymentMethodsByType["CreditCard"].orEmpty().let {
            if (it.isEmpty()) {
                viewModelScope.launch {
                    mutableEvents.emit(CheckoutEvent.NoCreditCard)
                }
            }
        }

        paymentMethodsByType["Account"]?.let {
            val account = it.firstOrNull()
            if (account != null) {
                viewModelScope.launch {
                    // Emitting to a MutableStateFlow never suspends. Only the first configured
                    // account method is shown, and checked is left at its default.
                    accountState.emit(
                        CheckoutState.Account(
                            selection = account.id,
                            text = account.balance?.toString().orEmpty()
                        )
                    )
                }
            }
        }

        // Stored before checkoutService.initialize, so a Cart click after the first cart load can
        // find the configured Account method.
        this.paymentMethodsByType = paymentMethodsByType

        val userId = userIdentity?.identityUserId?.value
        // The first configured credit card, or null, is the card sent with the checkout request.
        val creditCardMethod = this.paymentMethodsByType["CreditCard"]?.firstOrNull()

        val checkoutConfig = CheckoutConfig.Request(
            siteId = siteId,
            userId = userId,
            catalogItem = catalogItem,
            catalogPackage = catalogPackage,
            creditCardMethod = creditCardMethod
        )

        // This is the last step of the chain that an identity update starts.
        checkoutService.initialize(checkoutConfig)
    }

    /**
     * Handle billing info loading error.
     */
    private fun onBillingInfoError(volleyError: VolleyError) {
        loadingState.value = false
        viewModelScope.launch { mutableEvents.emit(CheckoutEvent.Error(volleyError)) }
    }

    /**
     * Populates the POSCache with the payment amounts of the current cart:
     * the selected credit card for what the gift cards leave of the cart total and every gift card
     * for its consumed amount.
     */
    private fun populatePosCache(posCache: POSCache) {
        (cartResponse as? CartResponse.Success)?.cart?.let { cart ->
            // Get the selected credit card
            val selectedCreditCard = cart.payments
                .firstOrNull { paymentItem -> paymentItem.paymentMethod.isCreditCard }
                ?.paymentMethod
                ?.uniqueIdentifier
                ?.let { uniqueId ->
                    POSPaymentUtils.findPaymentMethod(posCache.getPaymentMethods(), posCache.getPaymentConfiguration(), uniqueId)
                }

            // Create payment amounts object
            val amounts = PaymentAmounts(cart.totals.total ?: BigDecimal.ZERO)

            // Add selected credit card if available
            if (selectedCreditCard != null) {
                // The selected card is given what the gift cards leave of the cart total.
                val cartTotal = cart.totals.total ?: BigDecimal.ZERO
                // Example: a cart total of 100 with gift card consumptions of 30 and 20 gives the
                // selected card 50, and then each gift card its own amount, 30 and 20.
                val giftCardTotal = cart.payments.filter { it.paymentMethod.isGiftCard }.sumOf { it.consumption.amount ?: BigDecimal.ZERO }
                amounts.add(selectedCreditCard, cartTotal - giftCardTotal)
            }

            // Aggregate gift card balances
            cart.payments
                .filter { paymentItem ->
                    paymentItem.paymentMethod.isGiftCard
                }
                .forEach { paymentItem ->
                    val giftCardAmount = paymentItem.consumption.amount ?: BigDecimal.ZERO
                    amounts.add(paymentItem.paymentMethod, giftCardAmount)
                }

            // The amounts are stored even when no card matched in the cache, and in that case they
            // hold only gift card amounts.
            posCache.setPaymentAmounts(amounts)
        }
    }

    /**
     * Create the intent for the payment selection screen, filled with the current
     * payment configuration, payment methods and cart payment amounts.
     */
    fun createPaymentSelectionIntent(context: Context): Intent {
        // Uses a fresh cache on each call. The method list is copied into a new ArrayList and
        // stays unset when no configuration has loaded. Cart amounts are added only for a Success
        // cart.
        val posCache = POSCache()
        posCache.setPaymentConfiguration(paymentConfiguration)
        paymentConfiguration?.paymentMethods?.let {
            posCache.setPaymentMethods(ArrayList(it))
        }

        populatePosCache(posCache)

        return POSSelectPaymentsActivity.createIntent(
            context,
            posCache,
            false
        )
    }
}
