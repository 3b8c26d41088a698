package com.selsalix.motionvibe.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R

/**
 * A drawable of the app; one with a banner fills the view, cropped.
 */
fun ImageView.loadDrawable(@DrawableRes drawable: Int, hasBanner: Boolean = false) {
    val request = Glide.with(this).load(drawable)
    (if (hasBanner) request.centerCrop() else request.fitCenter()).into(this)
}

/**
 * A thumbnail is loaded at a quarter of the view's size.
 */
fun ImageView.loadUrl(url: String, isThumbnail: Boolean = false) {
    val request = Glide.with(this).load(url)
    (if (isThumbnail) request.sizeMultiplier(0.25f) else request).into(this)
}

/**
 * Loads the image cropped to width / height = ratio.
 */
fun loadUrlCrop(image: ImageView, url: String?, ratio: Float) {
    val width = image.width.takeIf { it > 0 } ?: image.resources.displayMetrics.widthPixels
    Glide.with(image).load(url).override(width, (width / ratio).toInt()).centerCrop().into(image)
}

/**
 * The member's picture by its file name on the backend; without one, the placeholder.
 */
fun ImageView.loadCircularDrawable(fileName: String) =
    loadCircularImage(fileName.takeIf { it.isNotEmpty() }?.let { "${Links.apiUrl}images/$it" })

/**
 * Any image Glide takes (a Uri, a Bitmap, a URL), cut to a circle.
 */
fun ImageView.loadCircularImage(image: Any?) {
    Glide.with(this).load(image).fallback(R.drawable.ic_profile).circleCrop().into(this)
}
