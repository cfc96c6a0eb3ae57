/*
 * Loads each picker image with Glide. When the loader was built with a null context, it uses the
 * image view's own context instead, so Glide always gets one.
 */
package com.nordeza.gkwrong.cuotibensdk.ui.camera

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import imagepicker.utils.ImageLoader

/**
 * Shows the picker's images with Glide.
 */
class GlideLoader(private val context: Context?) : ImageLoader {
    override fun loadImage(imageView: ImageView, imagePath: String) {
        Glide.with(context ?: imageView.context).load(imagePath).into(imageView)
    }
}
