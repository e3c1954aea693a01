/*
 * Applies a Material 3 light scheme that overrides only the primary and surface variant colors
 * around content.
 */
package com.weldaza.fma.core.compose.theme

import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = lightColorScheme(primary = Color(0xFF8A5A00), surfaceVariant = Color(0xFFEDE4D3)),
    content = content,
)
