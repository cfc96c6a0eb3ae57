package com.nordeza.gkwrong.cuotibensdk.ui

import android.os.Bundle
import android.widget.ImageView

import com.nordeza.gkwrong.BaseActivity

import com.bumptech.glide.Glide
import com.nordeza.gkwrong.R

/**
 * Shows the picture named by the extra "url" over the whole screen; a tap closes it.
 */
class SeeBigImageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_see_big_image)
        val imageView = findViewById<ImageView>(R.id.iv_big_image)
        Glide.with(this).load(intent.getStringExtra("url")).into(imageView)
        imageView.setOnClickListener { finish() }
    }
}
