/*
 * Shows four onboarding images in a ViewPager and leaves the screen once the user tries to swipe
 * past the last image. The activity builds the image list and hands it to ViewPagerAdapter. A
 * scroll listener counts events while the pager rests on the final page, using a counter and a
 * one-shot flag kept in activity fields. With the FROMSETTINGS extra the activity just finishes;
 * otherwise it opens HomePageActivity first.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.ViewPagerAdapter

class OnBoardingActivity : AppCompatActivity() {
    lateinit var viewPager: ViewPager
    lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Must match the number of images added below, since the last-page check compares against
     * MAX_LAYOUTS - 1, which is index 3 here.
     */
    private val MAX_LAYOUTS = 4
    /**
     * Set once the exit fires, so later scroll events on the last page cannot launch the home
     * screen again.
     */
    private var isLastPageSwiped = false
    /**
     * Counts scroll callbacks while the pager is settled on the last page, and goes back to 0 on
     * any other position or offset.
     */
    private var counterPageScroll = 0
    lateinit var imageList: List<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)

        //viewpager and pageadapter
        viewPager = findViewById<View>(R.id.viewpager) as ViewPager
        // Each + below builds a new list, and the order of the additions is the page order.
        imageList = ArrayList()
        imageList = imageList + R.drawable.onb_img1
        imageList = imageList + R.drawable.onb_img2
        imageList = imageList + R.drawable.onb_img3
        imageList = imageList + R.drawable.onb_img4

        viewPagerAdapter = ViewPagerAdapter(this, imageList)
        viewPager.adapter = viewPagerAdapter

        val listener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // An offset of 0.0f means the last page is fully in view, not part-way through a
                // swipe.
                if (position == MAX_LAYOUTS - 1 && positionOffset == 0.0f) {
                    if (!isLastPageSwiped) {
                        // A second scroll event while resting on the last page means the user swiped past it
                        if (counterPageScroll != 0) {
                            isLastPageSwiped = true

                            // Reads the extra from the launching intent; the local intent declared
                            // in the else branch shadows it only there.
                            if(intent.getBooleanExtra("FROMSETTINGS", false)) {
                                finish()
                            } else {
                                val intent: Intent = Intent(this@OnBoardingActivity, HomePageActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                        // Worked case: the first resting event only moves the counter from 0 to 1,
                        // and the next one sees 1 and triggers the exit.
                        counterPageScroll++
                    } else {
                        // After the exit has fired, the counter is held at 0.
                        counterPageScroll = 0
                    }
                } else {
                    counterPageScroll = 0
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {}
        }

        viewPager.addOnPageChangeListener(listener)
    }
}
