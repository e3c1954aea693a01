/*
 * Shows the outcome of booking a class: it builds its view model from the fragment arguments,
 * stacks four Compose views for status, trainer avatar, booking actions and the confirmation
 * dialog, and watches GateKeeper's calendar permission results. The observer is attached in
 * onCreate and removed in onDestroy, so it lasts exactly as long as the fragment. Callbacks flip
 * confirmationShown, which is Compose state, so the dialog slot recomposes without rebuilding the
 * view.
 */
package com.weldaza.fma.feature.book

import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.*
import android.widget.LinearLayout
import androidx.compose.runtime.*
import androidx.compose.ui.platform.ComposeView
import com.mindbodyonline.gatekeeper.*

class ClassDetailFragment : Fragment() {
    // Lazy because arguments and activity are only available once the fragment is attached and its
    // arguments are set; reading it earlier fails.
    internal val viewModel by lazy { ClassDetailViewModel(args = arguments, resolver = activity.contentResolver) }
    var confirmationShown by mutableStateOf(false)
    private val observer = PermissionResultObserver(
        permissions = arrayOf("android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"),
        host = this,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GateKeeper.results(this).observeForever(observer)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        LinearLayout(activity).also { layout ->
            val status = viewModel.status
            val dialog = ConfirmationDialogState(className = viewModel.name, status = status)
            layout.orientation = LinearLayout.VERTICAL
            // Each slot gets its own full-width ComposeView, fixed at 200 pixels tall; the dialog
            // slot draws nothing until confirmationShown turns true.
            listOf<@Composable () -> Unit>(
                { BookingStatusThemedContent(status = status)() },
                { TrainerAvatarContent(fragment = this)() },
                { BookingSuccessContent(state = BookingSuccessState(isBooked = status == BookingStatus.BOOKED), fragment = this)() },
                { if (confirmationShown) BookingConfirmationContent(confirmationDialogState = dialog, fragment = this)() },
            ).forEach { layout.addView(ComposeView(activity).apply { setContent(content = it) }, ViewGroup.LayoutParams.MATCH_PARENT, 200) }
        }

    // Passes permission answers on to GateKeeper, whose results reach the observer registered in
    // onCreate; the request code is not used.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        GateKeeper.onRequestPermissionsResult(fragment = this, permissions = permissions, grantResults = grantResults)

    fun openAppSettings() =
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))

    // Removing the observer here pairs with observeForever, which would otherwise keep a reference
    // to this fragment.
    override fun onDestroy() {
        GateKeeper.results(this).removeObserver(observer)
        super.onDestroy()
    }

    companion object {
        const val NAME = "name"
        const val START_MILLIS = "start"
        const val END_MILLIS = "end"
        const val LOCATION = "location"
        const val TRAINER_IMAGE_PATH = "trainer_image"
        const val STATUS = "status"
        const val CAN_BOOK_AGAIN = "can_book_again"
    }
}
