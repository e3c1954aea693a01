/*
 * Drives the checkout view model through CheckoutActivity against the ApiClient stub. open fills
 * the stub, opens checkout for catalog item 30, launches collectors that append every state and
 * event, signs a user in and idles; click sends one ClickActivationType and idles again. Checks
 * then read the latest state of a kind, the cart the CheckoutService holds, and the messages
 * logged under the Checkout tag. tearDown restores the shared PaymentSheet answer and stops Koin.
 */
package com.weldaza.fma.views.viewmodels

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import checkoutdata.CartResponse
import checkoutdata.CheckoutState
import com.mindbodyonline.android.api.sales.model.payments.BillingInfoItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.y_2
import com.weldaza.fma.Application
import com.weldaza.fma.feature.checkout.interfaces.CheckoutService
import com.weldaza.fma.feature.familyaccounts.presentation.UserIdentityState
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.views.CheckoutActivity
import json.JsonConverter
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CheckoutViewModelTest {
    private val card = PaymentMethod(id = 1, type = "CreditCard", name = "Visa 1111", uniqueIdentifier = "visa-1111")
    private val account = PaymentMethod(id = 2, type = "Account", name = "Account", balance = BigDecimal("15.00"))
    private val alternate = PaymentMethod(id = 3, type = "Alternate", name = "Bank transfer")
    /**
     * Every emission is kept in order, so a test can look for any past state as well as the last.
     */
    private val states = mutableListOf<CheckoutState>()
    private val events = mutableListOf<CheckoutEvent>()
    private lateinit var controller: ActivityController<CheckoutActivity>
    private val activity get() = controller.get()
    private val viewModel get() = activity.viewModel

    @After
    fun tearDown() {
        // One test changes this static answer; setting it back keeps the other tests on y_2.c_2.
        PaymentSheet.answer = y_2.c_2
        stopKoin()
    }

    /** Opens checkout for a 40.00 item (or [price]) at a site with a 2.00 fee, then signs in. */
    private fun open(vararg paymentMethods: PaymentMethod, price: String = "40.00", fee: String = "2.00", siteId: Long = 7) {
        // Only site 7 is registered below, so passing siteId 8 opens checkout for a site the stub
        // doesn't know.
        Application.instance().settings().setLocation(LocationMBOSettings(siteId = siteId, locale = "en_US"))
        ApiClient.getInstance().apply {
            putSite(7, paymentMethods.toList(), BigDecimal(fee))
            putSavedCards(BillingInfoItem(501, "visa-1111"))
            // The same price goes to the stub and into the intent's item, so the header and the
            // cart agree.
            putCatalogPrice(30, "Ten classes", BigDecimal(price))
            putGiftCard("GIFT-10", BigDecimal("10.00"))
            putGiftCard("GIFT-50", BigDecimal("50.00"))
        }
        val intent = Intent().putExtra(CheckoutActivity.EXTRA_ITEM, JsonConverter.toJson(CatalogItem(30, "Ten classes", BigDecimal(price))))
        controller = Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup()
        activity.lifecycleScope.launch { viewModel.getCheckoutState().collect { states += it } }
        activity.lifecycleScope.launch { viewModel.getEvents().collect { events += it } }
        val user = UserIdentityState(UserIdentityState.IdentityUserId("u-1"), "https://example.com/ana.png", "Ana")
        // Sign-in comes after the collectors are launched, so nothing emitted from here on is
        // missed.
        KoinJavaComponent.get<UserViewModel>(UserViewModel::class.java).selectUser("ana@example.com", "jwt", user, "42")
        idle()
    }

    private fun click(type: ClickActivationType) {
        viewModel.onSelectionClicked(type)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private inline fun <reified T : CheckoutState> last() = states.filterIsInstance<T>().last()

    private fun cart() = (KoinJavaComponent.get<CheckoutService>(CheckoutService::class.java).cartAndStatus.value!!.first as CartResponse.Success).cart

    private fun statuses() = ShadowLog.getLogsForTag("Checkout").map { it.msg }

    @Test
    fun openingLoadsTheCartIntoEveryStateAndAssignsSavedCardIds() {
        open(card, account)
        // The 40.00 item plus the 2.00 fee gives 42.00, and with nothing else applied the card
        // line carries all of it.
        assertEquals(CheckoutState.CartTotals(subtotal = "$40.00", total = "$42.00"), last<CheckoutState.CartTotals>())
        assertEquals("$2.00", last<CheckoutState.Fees>().text)
        assertEquals("Ten classes", last<CheckoutState.Summary>().text)
        assertEquals("Visa 1111 $42.00", last<CheckoutState.CreditCard>().text)
        assertTrue(CheckoutState.Account(selection = 2, text = "15.00") in states)
        assertEquals(CheckoutState.UserProfile(android.net.Uri.parse("https://example.com/ana.png"), "Ana"), last<CheckoutState.UserProfile>())
        // The configuration's card id becomes 501, the saved card whose unique identifier matches
        // visa-1111, not the site's id 1.
        assertEquals(501, viewModel.getPaymentConfiguration()!!.paymentMethods.first().id)
        assertFalse(viewModel.getLoading().value)
        // The type reads Item because the details say not a package, and the price shown is the
        // 40.00 subtotal, not the total.
        assertEquals(CheckoutState.CheckoutViewData("Ten classes", "Item", "$40.00", "Pay now"), viewModel.getCheckoutViewData(activity))
        assertTrue(events.isEmpty())
    }

    @Test
    fun aSiteTheServerDoesNotKnowStopsLoadingWithAnError() {
        // The location's site 8 differs from the stub's site 7, so loading stops and exactly one
        // Error arrives.
        open(card, siteId = 8)
        assertFalse(viewModel.getLoading().value)
        assertTrue(events.single() is CheckoutEvent.Error)
    }

    @Test
    fun aSiteWithoutCardsSendsNoCreditCardAndAViewModelWithoutDetailsShowsAPlaceholder() {
        open(account)
        assertEquals(listOf(CheckoutEvent.NoCreditCard), events)
        // Koin hands back a view model that was never given an item, so every field of its view
        // data is empty.
        val fresh = KoinJavaComponent.get<CheckoutViewModel>(CheckoutViewModel::class.java)
        assertEquals(CheckoutState.CheckoutViewData("", "", "", ""), fresh.getCheckoutViewData(activity))
    }

    @Test
    fun selectingAMethodResubmitsTheCartWithItAndAnUnknownOneResets() {
        open(card, account)
        click(ClickActivationType.Select(2))
        // Choosing the account, id 2, moves its 15.00 onto the cart: 42.00 minus 15.00 leaves
        // 27.00 on the card.
        assertEquals("Visa 1111 $27.00", last<CheckoutState.CreditCard>().text)
        assertEquals(3, viewModel.getPaymentConfiguration()!!.paymentMethods.size)
        // No method has id 99, which ends in a single Reset event.
        click(ClickActivationType.Select(99))
        assertTrue(events.single() is CheckoutEvent.Reset)
    }

    @Test
    fun giftCardsAndTheAccountTakeTheirBalanceBeforeTheCard() {
        open(card, account)
        // 42.00 minus the 10.00 gift card leaves 32.00; adding the 15.00 account then leaves
        // 17.00.
        click(ClickActivationType.Balance("GIFT-10"))
        assertEquals("10.00", last<CheckoutState.GiftCard>().text)
        assertEquals("Visa 1111 $32.00", last<CheckoutState.CreditCard>().text)
        click(ClickActivationType.Account)
        assertEquals("Visa 1111 $17.00", last<CheckoutState.CreditCard>().text)
        // An unknown gift card code gives the only Error of the test.
        click(ClickActivationType.Balance("NOPE"))
        assertTrue(events.single() is CheckoutEvent.Error)
    }

    @Test
    fun placingTheOrderSplitsItOverTheConfiguredAccountAndTheCard() {
        open(card, account)
        click(ClickActivationType.Cart)
        // Placing the order takes the account's 15.00 first and the remaining 27.00 from the card,
        // with no click on the account.
        assertEquals(listOf("15.00", "27.00"), cart().payments.map { it.consumption.amount.toString() })
        assertEquals("Visa 1111 $27.00", last<CheckoutState.CreditCard>().text)
    }

    @Test
    fun aBalanceThatCoversTheTotalLeavesTheOtherMethodsOut() {
        open(card)
        // 50.00 exceeds the 42.00 total, so the card is left out of the cart.
        click(ClickActivationType.Balance("GIFT-50"))
        click(ClickActivationType.Cart)
        assertEquals(listOf("GIFT-50"), cart().payments.map { it.paymentMethod.uniqueIdentifier })
    }

    @Test
    fun anAccountAlreadyInTheCartIsCheckedAndLeftOutOfTheSubmission() {
        open(card, account)
        click(ClickActivationType.Account)
        click(ClickActivationType.Cart)
        // Once the account is already in the cart, its state shows checked and the card line
        // returns to the full 42.00.
        assertTrue(CheckoutState.Account(selection = 2, text = "15.00", checked = true) in states)
        assertEquals("Visa 1111 $42.00", last<CheckoutState.CreditCard>().text)
    }

    @Test
    fun aZeroTotalIsChargedToTheCardAloneAndPaidWithoutTheSheet() {
        open(card, account, price = "0", fee = "0")
        click(ClickActivationType.Cart)
        // A 0 total leaves only the saved card 501 in the cart, at 0.
        assertEquals(listOf(501 to "0"), cart().payments.map { it.paymentMethod.id to it.consumption.amount.toString() })
        click(ClickActivationType.ThirdParty)
        // The single status logged is a paid one that carries the locale and the user id 42 from
        // selectUser.
        assertTrue(statuses().single().startsWith("status=SUCCESS_PAYMENT locale=en_US user=42"))
    }

    @Test
    fun aZeroTotalWithoutACardIsChargedToTheAccount() {
        open(account, price = "0", fee = "0")
        click(ClickActivationType.Cart)
        assertEquals(listOf(2 to "0"), cart().payments.map { it.paymentMethod.id to it.consumption.amount.toString() })
    }

    @Test
    fun anUncoveredTotalFailsAndAnAlternatePaymentIsPendingAndUnsupportsTheOthers() {
        open(account, alternate)
        click(ClickActivationType.Balance("GIFT-10"))
        click(ClickActivationType.Cart)
        // The cart fails, and its status line reports the full 42.00 total.
        assertTrue(events.last() is CheckoutEvent.Failure)
        assertEquals("status=FAILURE locale=en_US user=42 total=42.00", statuses().last())
        // This is the same extra that POSSelectPaymentsActivity returns. Choosing the alternate
        // puts 32.00 on it and marks the gift card unsupported.
        viewModel.addNewPaymentMethod(Intent().putExtra("ADD_CARD_EXTRA", JsonConverter.toJson(alternate)))
        idle()
        assertEquals("Bank transfer $32.00", last<CheckoutState.CreditCard>().text)
        assertEquals("10.00" to false, last<CheckoutState.GiftCard>().let { it.text to it.supported })
        click(ClickActivationType.Cart)
        assertEquals(CheckoutEvent.Pending, events.last())
        assertTrue(statuses().last().startsWith("status=PENDING"))
    }

    @Test
    fun thePaymentSheetAnswerBecomesAStatus() {
        open(card)
        click(ClickActivationType.ThirdParty)
        // The first attempt logs FAILURE under the starting answer; after the switch to y_2.a_2
        // the second logs SUCCESS.
        PaymentSheet.answer = y_2.a_2
        click(ClickActivationType.ThirdParty)
        assertEquals(listOf("FAILURE", "SUCCESS"), statuses().map { it.substringAfter("=").substringBefore(" ") })
    }

    @Test
    fun theSelectionScreenShowsTheAmountsAndItsChoiceJoinsTheCart() {
        open(card, alternate)
        click(ClickActivationType.Balance("GIFT-10"))
        activity.openPaymentSelection()
        // This request's intent is reused below, both to build the selection screen and to return
        // its result.
        val request = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(com.weldaza.fma.views.POSSelectPaymentsActivity::class.java, request.intent).setup().get()
        val rows = screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        val texts = (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        // Card 32.00 and gift card 10.00 have amounts, Bank transfer has none, and the total row
        // comes last.
        assertEquals(listOf("Visa 1111: 32.00", "Gift card: 10.00", "Bank transfer", "Total: 42.00"), texts)
        // Row 2 is Bank transfer; its click stores the result that receiveResult then hands back
        // to checkout.
        rows.getChildAt(2).performClick()
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(screen).resultIntent)
        idle()
        assertEquals("Bank transfer $0.00", last<CheckoutState.CreditCard>().text)
    }

    @Test
    fun destroyingTheActivityClearsTheViewModelsObservers() {
        open(card)
        // Destroying the activity must leave no observers on the service's cart or on the user
        // identity state.
        controller.destroy()
        val service = KoinJavaComponent.get<CheckoutService>(CheckoutService::class.java)
        assertFalse(service.cartAndStatus.hasObservers())
        assertFalse(KoinJavaComponent.get<UserViewModel>(UserViewModel::class.java).userIdentityState.hasObservers())
    }
}
