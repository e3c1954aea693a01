/*
 * Opens checkout for the item or package carried as JSON in its intent. It gets the view model
 * through a factory that pulls it from Koin, starts it with the decoded item, and runs each
 * activity request the view model emits against this activity. The result of the payment selection
 * screen goes back to the view model.
 */
package com.weldaza.fma.views

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.views.viewmodels.CheckoutInitializerValues
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import json.JsonConverter
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/** The checkout screen for the item or package that its intent holds as JSON. */
class CheckoutActivity : BmaAppCompatActivity() {
    lateinit var viewModel: CheckoutViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Koin registers CheckoutViewModel as a factory, so each creation through this initializer
        // builds a new instance.
        val factory = viewModelFactory { initializer { KoinJavaComponent.get<CheckoutViewModel>(CheckoutViewModel::class.java) } }
        viewModel = ViewModelProvider.create(this, factory)[CheckoutViewModel::class]
        // The item extra wins over the package extra; with neither, initialize receives null.
        viewModel.initialize(
            intent.getStringExtra(EXTRA_ITEM)?.let { CheckoutInitializerValues.Item(JsonConverter.fromJson(it, CatalogItem::class.java)) }
                ?: intent.getStringExtra(EXTRA_PACKAGE)?.let { CheckoutInitializerValues.Package(JsonConverter.fromJson(it, CatalogPackage::class.java)) }
        )
        val activityRequests = viewModel.getActivityRequestsFlow()
        // Collection runs in the lifecycle scope and ends when the activity is destroyed.
        lifecycleScope.launch { activityRequests.collect { request -> request(this@CheckoutActivity) } }
    }

    fun openPaymentSelection() = startActivityForResult(viewModel.createPaymentSelectionIntent(this), SELECT_PAYMENT)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data for this request code reaches the view model; cancelled
        // selections are ignored.
        if (requestCode == SELECT_PAYMENT && resultCode == RESULT_OK && data != null) viewModel.addNewPaymentMethod(data)
    }

    companion object {
        const val EXTRA_ITEM = "CATALOG_ITEM"
        const val EXTRA_PACKAGE = "CATALOG_PACKAGE"
        private const val SELECT_PAYMENT = 1
    }
}
