/*
 * Shows the buttons after booking in a row: View only when booked, Done always, and Book again
 * only when displayBookAgain is true.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.*
import androidx.compose.runtime.Composable

class BookingSuccessState(val isBooked: Boolean)

@Composable
fun BookingSuccessActions(isBooked: Boolean, onView: () -> Unit, onDone: () -> Unit, displayBookAgain: Boolean) {
    Row {
        if (isBooked) TextButton(onClick = onView) { Text(text = "View") }
        TextButton(onClick = onDone) { Text(text = "Done") }
        if (displayBookAgain) TextButton(onClick = onDone) { Text(text = "Book again") }
    }
}
