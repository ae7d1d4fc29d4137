// Stand-in for com.github.chrisbanes:PhotoView, which is not served here: an ImageView that reports
// taps to its OnPhotoTapListener; it does not zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var listener: OnPhotoTapListener? = null

    fun setOnPhotoTapListener(listener: OnPhotoTapListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // Reports every lift measured against the view; PhotoView reports confirmed taps
            // measured against its image.
            listener?.onPhotoTap(this, event.x / width, event.y / height)
        }
        return true
    }
}
