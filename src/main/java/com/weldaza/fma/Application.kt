/*
 * Starts the app: it stores itself for instance(), then registers the checkout, user and site
 * dependencies with Koin.
 */
package com.weldaza.fma

import com.weldaza.fma.feature.checkout.ConnectCheckoutInteractor
import com.weldaza.fma.feature.checkout.ConnectCheckoutService
import com.weldaza.fma.feature.checkout.interfaces.CheckoutInteractor
import com.weldaza.fma.feature.checkout.interfaces.CheckoutService
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before startKoin so objects Koin builds can already call instance(); calling it
        // before onCreate throws.
        current = this
        startKoin {
            // single keeps one shared instance, so the checkout service and user view model are
            // shared app-wide; factory builds a new object on each request.
            modules(module {
                single<CheckoutService> { ConnectCheckoutService() }
                single<CheckoutInteractor> { ConnectCheckoutInteractor() }
                single { UserViewModel() }
                factory { GetSiteSettings() }
                factory { GetSelectedConnectUserId(get()) }
                factory { CheckoutViewModel(get(), get()) }
            })
        }
    }

    fun settings() = Settings(getSharedPreferences("settings", MODE_PRIVATE))

    companion object {
        private lateinit var current: Application

        fun instance() = current
    }
}
