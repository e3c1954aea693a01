/*
 * Decodes a w0_2's encoded bytes with Skia into a Compose ImageBitmap.
 */
package j4

import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image
import w1.w0_2

fun w0_2.toAvatarImage() = Image.makeFromEncoded(bytes).toComposeImageBitmap()
