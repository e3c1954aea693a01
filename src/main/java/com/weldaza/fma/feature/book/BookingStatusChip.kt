/*
 * Renders a booking status as a pill-shaped chip: each BookingStatus supplies its label and
 * background color, and the label is drawn in white with fixed padding.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each constant pairs its displayed word with its chip color.
 */
enum class BookingStatus(val word: String, val color: Color) {
    BOOKED(word = "Booked", color = Color(0xFF2E7D32)),
    WAITLISTED(word = "Waitlisted", color = Color(0xFFB45309)),
}

@Composable
fun BookingStatusChip(status: BookingStatus) {
    Surface(shape = CircleShape, color = status.color, contentColor = Color.White) {
        Text(text = status.word, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
    }
}
