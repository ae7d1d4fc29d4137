/*
 * Shows one image full screen: Glide loads the "url" extra into a zoomable PhotoView, and a single
 * tap on the photo closes the activity.
 */
package com.example.anzhuangbao

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView

/**
 * @desc 大图显示页面
 */
class ImageViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)

        val photoView: PhotoView = findViewById<PhotoView>(R.id.photo_view)
        val url = intent.getStringExtra("url")
        Glide.with(this).load(url).into(photoView)
        // Any tap on the photo finishes the activity, so the tap is the way back besides the back
        // button.
        photoView.setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
                finish()
            }
        })
    }
}
