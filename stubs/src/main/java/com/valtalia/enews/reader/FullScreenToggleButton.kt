// Stand-in for the reader SDK's full-screen toggle: a plain button that can hide itself after a delay.
package com.valtalia.enews.reader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton

class FullScreenToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private var autoDisappear = false
    private val hide = Runnable { if (autoDisappear) visibility = View.GONE }

    fun setAutoDisappearEnabled(enabled: Boolean) {
        autoDisappear = enabled
        removeCallbacks(hide)
        if (enabled) postDelayed(hide, DISAPPEAR_DELAY_MS)
    }

    fun setVisibilityWithAutoDisappearance(visibility: Int, autoDisappear: Boolean) {
        this.visibility = visibility
        setAutoDisappearEnabled(autoDisappear && visibility == View.VISIBLE)
    }

    companion object {
        const val DISAPPEAR_DELAY_MS = 3000L
    }
}
