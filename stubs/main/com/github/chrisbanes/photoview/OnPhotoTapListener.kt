// Stand-in for com.github.chrisbanes:PhotoView, which is not served here: only what the app calls.
package com.github.chrisbanes.photoview

import android.widget.ImageView

fun interface OnPhotoTapListener {
    /** x and y are where the tap fell, as fractions of the view's width and height. */
    fun onPhotoTap(view: ImageView?, x: Float, y: Float)
}
