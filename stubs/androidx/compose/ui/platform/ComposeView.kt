// Stand-in for Android's Compose host, which this build can't use: draws with the desktop renderer.
package androidx.compose.ui.platform

import android.content.Context
import android.graphics.*
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene

class ComposeView(context: Context) : View(context) {
    var content: (@Composable () -> Unit)? = null
        private set

    /**
     * Unlike Android's ComposeView, which composes its content once attached, this only stores it.
     */
    fun setContent(content: @Composable () -> Unit) {
        this.content = content
        invalidate()
    }

    fun renderPng(width: Int, height: Int) = ImageComposeScene(width = width, height = height, content = content ?: {})
        .run { render().encodeToData()!!.bytes.also { close() } }

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) return
        val png = renderPng(width = width, height = height)
        canvas.drawBitmap(BitmapFactory.decodeByteArray(png, 0, png.size), 0f, 0f, null)
    }
}
