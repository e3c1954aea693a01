/*
 * Confirms a booking in an alert dialog titled with the class name and showing its status; tapping
 * outside or Close calls dismiss, and Add to calendar calls action.
 */
package com.weldaza.fma.feature.book

import androidx.compose.material3.*
import androidx.compose.runtime.Composable

class ConfirmationDialogState(val className: String, val status: BookingStatus)

@Composable
fun BookingSuccessDialog(state: ConfirmationDialogState, dismiss: () -> Unit, action: () -> Unit) {
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = { TextButton(onClick = action) { Text(text = "Add to calendar") } },
        dismissButton = { TextButton(onClick = dismiss) { Text(text = "Close") } },
        title = { Text(text = state.className) },
        text = { BookingStatusChipContent(status = state.status)() },
    )
}
