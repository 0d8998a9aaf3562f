// Stand-in for the reader SDK's native portal screen: a title text.
package com.valtalia.enewsportal.view.portal

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valtalia.enewsportal.R

class NativePortalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.portal_title)
            gravity = Gravity.CENTER
            textSize = 22f
        })
    }
}
