// Replacement for the search kit's image helper: loads a URL into an ImageView with Glide.
package com.valtalia.nativesearchkit

import android.widget.ImageView
import com.bumptech.glide.Glide

fun loadImage(imageView: ImageView, url: String) {
    Glide.with(imageView).load(url).into(imageView)
}
