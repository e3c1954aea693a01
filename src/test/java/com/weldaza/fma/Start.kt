/*
 * Runs the app once under Robolectric as a walkthrough rather than a check. It fills ApiClient
 * with a site, a saved card, a gift card and a catalog price, then opens a booked class's detail
 * screen and saves each of its Compose parts as a PNG. Next it opens checkout for the same catalog
 * item, signs a user in, and prints the view data, loading flag and collected states after each
 * click. Koin is stopped after the run so its global context does not carry into the next.
 */
package com.weldaza.fma

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import com.mindbodyonline.android.api.sales.model.payments.BillingInfoItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.weldaza.fma.feature.book.ClassDetailActivity
import com.weldaza.fma.feature.book.ClassDetailFragment
import com.weldaza.fma.feature.familyaccounts.presentation.UserIdentityState
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.viewmodels.ClickActivationType
import json.JsonConverter
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal

/** The README's start, not a test: see the README. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun run() {
        // Site 7 matches the putSite call below; in CheckoutViewModelTest a location on site 8
        // ends in an Error event.
        Application.instance().settings().setLocation(LocationMBOSettings(siteId = 7, locale = "en_US"))
        val card = PaymentMethod(id = 1, type = "CreditCard", name = "Visa 1111", uniqueIdentifier = "visa-1111")
        ApiClient.getInstance().apply {
            // With the 2.00 fee and the 40.00 catalog price the cart total is 42.00, and the
            // account's 15.00 balance can count against it.
            putSite(7, listOf(card, PaymentMethod(id = 2, type = "Account", name = "Account", balance = BigDecimal("15.00"))), BigDecimal("2.00"))
            // Saved card 501 carries the card's unique identifier, and the tests show checkout's
            // configuration then lists 501 as the card's id.
            putSavedCards(BillingInfoItem(501, "visa-1111"))
            putGiftCard("GIFT-10", BigDecimal("10.00"))
            putCatalogPrice(30, "Ten classes", BigDecimal("40.00"))
        }

        val booked = Intent().putExtra(ClassDetailFragment.NAME, "Morning yoga").putExtra(ClassDetailFragment.STATUS, "BOOKED")
            .putExtra(ClassDetailFragment.CAN_BOOK_AGAIN, true)
        val detail = Robolectric.buildActivity(ClassDetailActivity::class.java, booked).setup().get()
        val fragment = detail.fragmentManager.findFragmentById(android.R.id.content) as ClassDetailFragment
        // Set before rendering so the confirmation part, child 3 in the fragment test, has its
        // dialog to draw.
        fragment.confirmationShown = true
        val views = fragment.view as ViewGroup
        for (i in 0 until views.childCount) {
            // writeBytes creates no folders, so target must already exist under the working
            // directory.
            File("target/class-detail-$i.png").writeBytes((views.getChildAt(i) as ComposeView).renderPng(480, 320))
        }
        println("Class detail: ${fragment.viewModel.name}, ${fragment.viewModel.status}, book again: ${fragment.viewModel.canBookAgain()}, PNGs: target/class-detail-*.png")

        val item = JsonConverter.toJson(CatalogItem(30, "Ten classes", BigDecimal("40.00")))
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, Intent().putExtra(CheckoutActivity.EXTRA_ITEM, item))
            .setup().get()
        val viewModel = checkout.viewModel
        val states = linkedMapOf<Class<*>, Any>()
        // Keyed by class, so only the latest state of each kind is kept, in the order the kinds
        // first appeared.
        checkout.lifecycleScope.launch { viewModel.getCheckoutState().collect { states[it.javaClass] = it } }
        checkout.lifecycleScope.launch { viewModel.getEvents().collect { println("Event: $it") } }
        val user = UserIdentityState(UserIdentityState.IdentityUserId("u-1"), null, "Ana")
        KoinJavaComponent.get<UserViewModel>(UserViewModel::class.java).selectUser("ana@example.com", "jwt", user, "42")
        fun step(name: String, click: ClickActivationType?) {
            click?.let { viewModel.onSelectionClicked(it) }
            // Idling runs the work posted to the main looper, so responses land before printing.
            shadowOf(Looper.getMainLooper()).idle()
            println("$name: ${viewModel.getCheckoutViewData(checkout)}, loading ${viewModel.getLoading().value}")
            states.values.forEach { println("  $it") }
        }
        step("Checkout opened", null)
        // The 10.00 gift card leaves 32.00 of the 42.00 total for the card, as the view model test
        // expects.
        step("Gift card applied", ClickActivationType.Balance("GIFT-10"))
        step("Order placed", ClickActivationType.Cart)
    }
}
