/*
 * Hosts a five-page onboarding pager of fragments with a TabLayout indicator, and leaves when a
 * page calls back through IContinueToAppListener. On creation it logs a page visit with the stored
 * install referrer, then connects OnBoardingPagerAdapter to the ViewPager and ties the tabs to it.
 * handleClick finishes at once when the screen was opened from settings, and otherwise starts
 * HomePageActivity first.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.OnBoardingPagerAdapter
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.listeners.IContinueToAppListener
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.tabs.TabLayout

class OnBoardingHelperActivity : AppCompatActivity(), IContinueToAppListener {
    lateinit var adapter: OnBoardingPagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var tabs: TabLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding_helper)
        // Runs on every onCreate, including recreation, so a rotation logs a second visit.
        EventClass.getInstance(this).setPageVisited(
            "OnBoardingHelperActivity",
            "Android",
            SharedPreferencesUtil.getInstance(this).installReferrer
        )
        viewPager = findViewById<View>(R.id.viewPager2) as ViewPager
        adapter = OnBoardingPagerAdapter(this, supportFragmentManager, 5)
        viewPager.adapter = adapter

        tabs = findViewById(R.id.tab_layout)
        // The true argument makes the tabs rebuild whenever the adapter's data changes.
        tabs.setupWithViewPager(viewPager, true)
    }

    /**
     * The FROMSETTINGS extra decides whether to return to the caller or to start the home screen
     * before closing.
     */
    override fun handleClick() {
        if (intent.getBooleanExtra("FROMSETTINGS", false)) {
            finish()
        } else {
            startActivity(Intent(this, HomePageActivity::class.java))
            finish()
        }
    }
}
